/*
 * Builds a slideshow setting row from an inflated layout that holds a label and a switch, and
 * reports toggles through a callback. onFinishInflate looks up both child views, applies any
 * stored label resource and a day or night text color, restores the stored checked state, and only
 * then registers itself as the switch listener. After that, setCheck and setTxtId push values
 * straight into the children, and onCheckedChanged forwards each switch change to the registered
 * CheckChangeCallback. Accessors that touch a child throw UninitializedPropertyAccessException
 * when called before inflation has found it.
 */
package com.fenvaro.photos.gallery.common.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.photos.gallery.common.R;
import app.util.ThemeManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SlideShowSettingView extends LinearLayoutCompat implements CompoundButton.OnCheckedChangeListener {
   private SlideShowSettingView.CheckChangeCallback checkChangeCallback;
   private AppCompatTextView txtView;
   /**
    * String resource id for the label; 0 means none, and the layout's own text is left in place.
    */
   private int txtId;
   private SwitchCompat switchCompat;
   /**
    * Last value given to setCheck. It is copied onto the switch in onFinishInflate but is not
    * updated when the user toggles the switch.
    */
   private boolean check;

   public SlideShowSettingView(@NotNull Context context) {
      // Mask 6 sets bits 2 and 4, so attrs and defStyleAttr both take their defaults (null and 0).
      // The two-argument constructor passes 4, which keeps attrs.
      this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
   }

   public SlideShowSettingView(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
   }

   public SlideShowSettingView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      Intrinsics.checkNotNullParameter(context, "context");
   }

   // Default-arguments constructor: the mask bits select which arguments fall back to their defaults
   public SlideShowSettingView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   /**
    * Reads the live switch rather than the check field, so the result also reflects user toggles.
    */
   public final boolean isSwitchChecked() {
      SwitchCompat switchView = this.switchCompat;
      if (switchView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSwitch");
         throw null;
      } else {
         return switchView.isChecked();
      }
   }

   @Override
   public void onCheckedChanged(@NotNull CompoundButton buttonView, boolean isChecked) {
      Intrinsics.checkNotNullParameter(buttonView, "buttonView");
      // With no callback set, the change is ignored. The callback receives this row rather than
      // the switch as its view.
      if (this.checkChangeCallback != null) {
         SlideShowSettingView.CheckChangeCallback callback = this.checkChangeCallback;
         Intrinsics.checkNotNull(callback);
         callback.onCheckChanged((View)this, isChecked);
      }

   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      View view = this.findViewById(R.id.cgallery_slide_setting_txt);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.cgallery_slide_setting_txt)");
      this.txtView = (AppCompatTextView)view;
      // Zero means no label id was stored before inflation, so the text from the layout is kept.
      if (this.txtId != 0) {
         AppCompatTextView textView = this.txtView;
         if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTxtView");
            throw null;
         }

         textView.setText(this.txtId);
      }

      int colorRes;
      // The text color follows the theme's night mode as read at inflation time.
      if (ThemeManager.factory.getOrCreate(this.getContext()).isNightMode()) {
         colorRes = R.color.slide_setting_text_night;
      } else {
         colorRes = R.color.slide_setting_text_day;
      }

      int color = ContextCompat.getColor(this.getContext(), colorRes);
      TextView colorTarget = (TextView)this.txtView;
      if (colorTarget != null) {
         colorTarget.setTextColor(color);
         view = this.findViewById(R.id.cgallery_slide_setting_switch);
         Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.cgallery_slide_setting_switch)");
         this.switchCompat = (SwitchCompat)view;
         SwitchCompat switchView = this.switchCompat;
         if (switchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSwitch");
            throw null;
         } else {
            // The state is restored before the listener is attached, so this initial setChecked
            // never reaches the callback.
            switchView.setChecked(this.check);
            CompoundButton button = (CompoundButton)this.switchCompat;
            if (button != null) {
               button.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)this);
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("mSwitch");
               throw null;
            }
         }
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("mTxtView");
         throw null;
      }
   }

   /**
    * After inflation the listener is attached, so a real change here also runs onCheckedChanged
    * and the callback. Before inflation this throws.
    */
   public final void setCheck(boolean check) {
      this.check = check;
      SwitchCompat switchView = this.switchCompat;
      if (switchView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSwitch");
         throw null;
      }

      switchView.setChecked(check);
   }

   public final void setCheckChangeCallback(@Nullable SlideShowSettingView.CheckChangeCallback checkChange) {
      this.checkChangeCallback = checkChange;
   }

   /**
    * Needs the label found by onFinishInflate. Before that, it stores the id and then throws.
    */
   public final void setTxtId(int resId) {
      this.txtId = resId;
      AppCompatTextView textView = this.txtView;
      if (textView != null) {
         textView.setText(resId);
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("mTxtView");
         throw null;
      }
   }

   public interface CheckChangeCallback {
      void onCheckChanged(@Nullable View view, boolean isChecked);
   }
}

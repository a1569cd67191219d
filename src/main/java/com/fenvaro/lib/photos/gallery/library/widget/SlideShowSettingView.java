/*
 * Labeled switch row that forwards toggles to a Callback, passing itself as the source view. The
 * label resource and checked state can be set before inflation. In that case they are cached in
 * fields and applied in onFinishInflate; after inflation the setters write straight to the child
 * views.
 */
package com.fenvaro.lib.photos.gallery.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import gallery.res.ViewIds;

public class SlideShowSettingView extends ConstraintLayout implements CompoundButton.OnCheckedChangeListener {
    private Callback checkChangeCallback;
    private SwitchCompat switchView;
    /**
     * String resource id for the title, where 0 means none because 0 is never a valid resource id.
     */
    private int textId;
    private boolean checked = false;
    private AppCompatTextView titleText;

    public SlideShowSettingView(Context context) {
        super(context);
    }

    public SlideShowSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkChangeCallback != null) {
            checkChangeCallback.onSettingChanged(this, isChecked);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = findViewById(ViewIds.titleText);
        if (textId != 0) {
            titleText.setText(textId);
        }
        switchView = findViewById(ViewIds.switchView);
        // The stored state is applied before the listener is attached, so inflating does not fire
        // the callback.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(this);

    }

    public void setCheck(boolean check) {
        this.checked = check;
        if (switchView != null) {
            // After inflation a change here goes through the attached listener, so it also reaches
            // the callback.
            switchView.setChecked(check);
        }
    }

    public void setCheckChangeCallback(Callback checkChangeCallback) {
        this.checkChangeCallback = checkChangeCallback;
    }

    public void setTxtId(int txtId) {
        this.textId = txtId;
        if (titleText != null) {
            titleText.setText(txtId);
        }
    }

    public boolean isChecked() {
        // Before inflation there is no switch, so the value cached by setCheck is returned.
        if (switchView != null) {
            return switchView.isChecked();
        } else {
            return checked;
        }
    }

    public interface Callback {
        void onSettingChanged(View v, boolean isChecked);
    }
}

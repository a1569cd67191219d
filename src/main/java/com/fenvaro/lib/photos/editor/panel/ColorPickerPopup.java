/*
 * A bottom popup for picking a colour. A ColorWheelView reports hue changes, which are passed on
 * to a ColorPickerView. Each colour the picker reports is stored in selectedColor and forwarded at
 * once to the ColorPickerListener. The OK button gives the stored colour to onConfirm and closes
 * the popup; the cancel button only closes it. The popup spans the screen width and is 307 dp
 * tall, and in WHITE mode its toolbar and buttons take the theme colours.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStyles;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.widget.ColorPickerView;
import com.fenvaro.lib.photos.editor.widget.ColorWheelView;

public class ColorPickerPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View contentView;
    private LinearLayout toolbar;
    private AppCompatImageView cancelButton;
    private AppCompatImageView okButton;
    private ColorPickerView colorPicker;
    private ColorWheelView colorWheel;
    private HsvColor initialColor;
    private ColorPickerListener listener;
    /**
     * The last colour reported by the picker; this is the value onConfirm receives.
     */
    private int selectedColor;
    private int screenWidth;
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    public ColorPickerPopup(Activity context,
                            HsvColor initialColor,
                            EditorCallback.ColorMode theme) {
        super(context);
        activity = context;
        this.initialColor = initialColor;
        this.theme = theme;
        // The default display's width in pixels, so the popup spans the screen.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(EditorLayouts.i0, null);
        setContentView(contentView);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // tap outside or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setWidth(screenWidth);
        // 307 dp converted to pixels for this device.
        setHeight(app.cutout.file.ImageFileUtils.dpToPx(context, 307.0F));
        // A non-null background is needed for PopupWindow to handle outside touches; a
        // ColorDrawable with no colour is transparent.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(EditorStyles.a);
        initViews();
    }

    private void initViews() {
        toolbar = contentView.findViewById(EditorIds.H6);
        cancelButton = contentView.findViewById(EditorIds.V5);
        okButton = contentView.findViewById(EditorIds.W5);
        colorPicker = contentView.findViewById(EditorIds.c);
        colorWheel = contentView.findViewById(EditorIds.d);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Each picker change is stored first and then forwarded. listener is still null while the
        // constructor runs, because setListener can only be called afterwards.
        colorPicker.setOnColorChangedListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onColorChanged(int color, HsvColor hsv) {
                selectedColor = color;
                if (listener != null) listener.onColorChanged(color, hsv);
            }
        });
        colorWheel.setOnColorChangedListener(new ColorWheelView.ColorWheelListener() {
            @Override
            public void onHueChanged(float hue) {
                // Only the hue passes from the wheel to the picker.
                colorPicker.setHue(hue);
            }
        });
        // With no initial colour, both views keep their own defaults.
        if (initialColor != null) {
            colorWheel.setHue(initialColor.getBrightness());
            colorPicker.setInit(initialColor);
        }
        if (theme == EditorCallback.ColorMode.WHITE) {
            tintColor = activity.getResources().getColor(ColorRes.u);
            backgroundColor = activity.getResources().getColor(ColorRes.t);
            toolbar.setBackgroundColor(backgroundColor);
            // Tints the icons of both toolbar buttons in the theme colour.
            okButton.setColorFilter(tintColor);
            cancelButton.setColorFilter(tintColor);
        }
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Anchored on its own content view with Gravity.BOTTOM and no offset, so it sits against
        // the bottom of the window.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two buttons share this listener and are told apart by view id.
        if (id == EditorIds.V5) {
            dismiss();
        } else if (id == EditorIds.W5) {
            if (listener != null) listener.onConfirm(selectedColor);
            dismiss();
        }
    }

    public interface ColorPickerListener {
        void onColorChanged(int color, HsvColor hsvColor);
        /**
         * The empty default body lets callers implement only onColorChanged.
         */
        default void onConfirm(int color) {
        }
    }
}

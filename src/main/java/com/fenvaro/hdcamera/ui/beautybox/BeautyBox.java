/*
 * A checkable beauty box showing an icon and a text label whose text and color follow its checked
 * state. initView inflates the layout and binds the icon and the label. initAttributes reads both
 * label texts and both colors from StyleableIds.beautyBoxAttrs. refreshView and refreshChecked,
 * overriding the base class, swap the text and the color.
 */
package com.fenvaro.hdcamera.ui.beautybox;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fenvaro.hdcamera.StyleableIds;

import sweet.selfie.beauty.camera.R;

public class BeautyBox extends BaseBeautyBox {
    private int checkedColor;
    private int uncheckedColor;
    private TextView label;
    private String checkedText;
    private String text;

    public BeautyBox(Context context) {
        this(context, null);
    }

    public BeautyBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_box, this);
        iconView = findViewById(R.id.beauty_box_img);
        label = findViewById(R.id.beauty_box_text);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // label must already be bound by initView, because this method writes to it before
        // returning.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.beautyBoxAttrs, defStyleAttr, 0);
        text = a.getString(10);
        checkedText = a.getString(9);
        // A missing or empty checked text falls back to the normal text, so checking never blanks
        // the label.
        if (TextUtils.isEmpty(checkedText)) {
            checkedText = text;
        }
        uncheckedColor = a.getColor(8,
                getResources().getColor(R.color.colorBeautyBoxText));
        checkedColor = a.getColor(7,
                getResources().getColor(R.color.colorBeautyBoxTextChecked));
        label.setText(text);
        // The label starts in the default text color resource, not in the uncheckedColor attribute
        // read above.
        label.setTextColor(getResources().getColor(R.color.colorBeautyBoxText));
        a.recycle();
        super.initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        label.setText(checked ? checkedText : text);
    }

    @Override
    protected void refreshChecked(boolean checked) {
        super.refreshChecked(checked);
        label.setTextColor(checked ? checkedColor : uncheckedColor);
    }
}

/*
 * An icon-only BaseBeautyBox. initView inflates the icon layout into this view and binds iconView
 * for the base class, adding no label or attributes of its own.
 */
package com.fenvaro.hdcamera.ui.beautybox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import sweet.selfie.beauty.camera.R;

public class BeautyBoxIcon extends BaseBeautyBox {
    public BeautyBoxIcon(Context context) {
        this(context, null);
    }

    public BeautyBoxIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBoxIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_box_icon, this);
        iconView = findViewById(R.id.beauty_box_img);
    }
}

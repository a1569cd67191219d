package com.fenvaro.hdcamera.ui.beautybox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A beauty setting's box that a tap checks or unchecks; subclasses bring the views (iconView at
 * least) and show the checked state, and a BeautyBoxGroup listens to keep one box checked.
 */
public abstract class BaseBeautyBox extends FrameLayout {
    public interface BeautyBoxCheckListener {
        void onCheckedChanged(BaseBeautyBox beautyBox, boolean isChecked);
    }

    protected ImageView iconView;
    protected boolean checked;
    private BeautyBoxCheckListener checkListener;

    public BaseBeautyBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttributes(context, attrs, defStyleAttr);
    }

    protected void initView(Context context) {
        setOnClickListener(v -> setChecked(!checked));
    }

    /** Called after the subclass has read its attributes, to show the starting state. */
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        refreshView();
        refreshChecked(checked);
    }

    /** The icon's selected state picks its checked picture. */
    protected void refreshView() {
        iconView.setSelected(checked);
    }

    protected void refreshChecked(boolean checked) {
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshView();
            refreshChecked(checked);
            if (checkListener != null) {
                checkListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(BeautyBoxCheckListener listener) {
        checkListener = listener;
    }
}

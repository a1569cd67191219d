package com.fenvaro.hdcamera.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Chains a second animation on the same view once the first one ends.
 */
public class AppIconAnimationListener implements Animation.AnimationListener {
    private final View view;
    private final Animation next;

    public AppIconAnimationListener(View view, Animation next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.startAnimation(next);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Writes each animated Int into the shared params' width and reassigns the params, so the view
 * lays out at that width; DismissFrameLayout uses it during a restore.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

internal class WidthAnimatorListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val tempW = animation.animatedValue as Int
        params.width = tempW
        view.layoutParams = params
    }

}

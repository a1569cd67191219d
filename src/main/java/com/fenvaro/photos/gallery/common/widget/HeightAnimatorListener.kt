/*
 * Writes each animated Int into the shared params' height and reassigns the params, so the view
 * lays out at that height; DismissFrameLayout uses it during a restore.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

internal class HeightAnimatorListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val tempH = animation.animatedValue as Int
        params.height = tempH
        view.layoutParams = params
    }

}

/*
 * Writes each animated Int into the shared params' left margin and reassigns the params, so the
 * view moves horizontally; DismissFrameLayout uses it while restoring a dragged child.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

internal class LeftMarginAnimatorListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val tempMarginLeft = animation.animatedValue as Int
        params.leftMargin = tempMarginLeft
        view.layoutParams = params
    }

}

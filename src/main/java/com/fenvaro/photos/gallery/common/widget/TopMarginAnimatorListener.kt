/*
 * Writes each animated Int into the shared params' top margin and reassigns the params, so the
 * view moves vertically; DismissFrameLayout uses it while restoring a dragged child.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

internal class TopMarginAnimatorListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val tempMarginTop = animation.animatedValue as Int
        params.topMargin = tempMarginTop
        view.layoutParams = params
    }

}

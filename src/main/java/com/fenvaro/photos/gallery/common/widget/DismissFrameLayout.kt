/*
 * Lets the user drag an image child vertically to shrink and move it, then either reports a
 * dismiss or springs the child back. All touch events go to TouchGestureDetector. Its
 * vertical-scroll callback runs applyDrag, which resizes and shifts each AppCompatImageView child
 * through its margin layout params and reports a progress fraction to DismissListener. When the
 * drag ends, onDragEnd compares that fraction with 0.2 and calls either onDismiss or
 * animateRestore. The init and current fields carry the geometry from the drag to the restore
 * animation.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

class DismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Size and margins of the image child, captured on the first drag step. They are the targets
     * of animateRestore, and nothing in this class resets them after capture.
     */
    private var initHeight: Int = 0
    private var initWidth: Int = 0
    private var initLeft: Int = 0
    private var initTop: Int = 0
    /**
     * Params written by the latest applyDragToView call, used as the start values of the restore
     * animation. With several image children, they hold the values of the last child processed.
     */
    private var currentHeight: Int = 0
    private var currentWidth: Int = 0
    private var currentMarginLeft: Int = 0
    private var currentMarginTop: Int = 0
    /**
     * Drag distance as a fraction of this layout's height; totalDy 250 in a 1000 px tall layout
     * gives 0.25.
     */
    private var scaleProgress: Float = 0f
    private var dismissEnabled: Boolean = true
    private var dismissListener: DismissListener? = null
    private val gestureDetector =
        TouchGestureDetector(context, object : TouchGestureDetector.GestureListener {
            override fun onHorizontalScroll(dx: Float, totalDx: Float) = Unit

            override fun onVerticalScroll(dx: Float, dy: Float, totalDy: Float) {
                // canDismiss is asked again on every vertical scroll, so the listener can stop
                // dragging mid-gesture. With no listener, the previous value stays.
                dismissEnabled = dismissListener?.canDismiss() ?: dismissEnabled
                if (dismissEnabled) {
                    applyDrag(dx, dy, totalDy)
                }
            }

            override fun onDragEnd(direction: Int, dx: Float, dy: Float) {
                // Without a listener, or for any direction other than 1, the gesture ends with
                // neither a dismiss nor a restore animation.
                if (dismissListener == null || direction != 1) {
                    return
                }
                // With a height of 1000, a totalDy of 200 dismisses, while 150 springs back.
                if (scaleProgress >= 0.2f) {
                    dismissListener?.onDismiss()
                } else {
                    animateRestore()
                }
            }
        })

    /**
     * Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; the fraction of each step is
     * dropped.
     */
    private fun dxToInt(dx: Float): Int = dx.toInt()

    private fun dyToInt(dy: Float): Int = dy.toInt()

    private fun applyDrag(dx: Float, dy: Float, totalDy: Float) {
        val childCount = childCount
        if (childCount <= 0) return

        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            applyDragToView(childView, dx, dy, totalDy)
        }
        // Progress is computed from the whole drag after the children have moved, and it is
        // reported on every step.
        scaleProgress = totalDy / height.toFloat()
        dismissListener?.onProgress(scaleProgress)
    }

    private fun animateRestore() {
        val childCount = childCount
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val params = childView.layoutParams as MarginLayoutParams
            // A child is animated only if a drag has recorded both its initial and current sizes
            // and it is an AppCompatImageView, the only type that applyDragToView changes.
            if (initWidth <= 0 || initHeight <= 0) {
                continue
            }
            if ((currentWidth <= 0 || currentHeight <= 0) || childView !is AppCompatImageView) {
                continue
            }

            val animatorX = ValueAnimator.ofInt(currentWidth, initWidth)
            animatorX.interpolator = DecelerateInterpolator()
            animatorX.addUpdateListener(WidthAnimatorListener(params, childView))

            val animatorY = ValueAnimator.ofInt(currentHeight, initHeight)
            animatorY.interpolator = DecelerateInterpolator()
            animatorY.addUpdateListener(HeightAnimatorListener(params, childView))

            val animatorLeft = ValueAnimator.ofInt(currentMarginLeft, initLeft)
            animatorLeft.interpolator = DecelerateInterpolator()
            animatorLeft.addUpdateListener(LeftMarginAnimatorListener(params, childView))

            val animatorTop = ValueAnimator.ofInt(currentMarginTop, initTop)
            animatorTop.interpolator = DecelerateInterpolator()
            animatorTop.addUpdateListener(TopMarginAnimatorListener(params, childView))

            // The listener sees progress fall to 0 in step with the geometry.
            val animatorProgress = ValueAnimator.ofFloat(scaleProgress, 0f)
            animatorProgress.interpolator = DecelerateInterpolator()
            animatorProgress.addUpdateListener {
                val progress = it.animatedValue as Float
                dismissListener?.onProgress(progress)
            }

            // All five animators share one 500 ms duration, and onCancel fires when this child's
            // set ends.
            val animatorSet = AnimatorSet()
            animatorSet.duration = 500
            animatorSet.playTogether(
                animatorX,
                animatorY,
                animatorLeft,
                animatorTop,
                animatorProgress
            )
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) = Unit

                override fun onAnimationEnd(animation: Animator?) {
                    dismissListener?.onCancel()
                }

                override fun onAnimationCancel(animation: Animator?) = Unit

                override fun onAnimationRepeat(animation: Animator?) = Unit

            })
            animatorSet.start()
        }
    }

    private fun applyDragToView(childView: View?, dx: Float, dy: Float, totalDy: Float) {
        // Children that aren't AppCompatImageView are neither resized nor moved.
        if (childView !is AppCompatImageView) return
        val params = childView.layoutParams as MarginLayoutParams
        //第一次到达此代码块后即不再执行
        if (params.width <= 0 && params.height <= 0) {
            // When both dimensions are non-positive, such as MATCH_PARENT or WRAP_CONTENT, they
            // are replaced with the measured size so the subtractions below work on pixels.
            params.width = childView.width
            params.height = childView.height
        }
        if (initHeight <= 0) {
            initHeight = childView.height
            initWidth = childView.width
            initLeft = params.leftMargin
            initTop = params.topMargin
        }
        //缩放后宽高和top、left的变化量都是基于上下滑动的dy
        val removeHeight = if (totalDy > 0) (initHeight * (dy / height)).toInt() else 0
        // Each step's shrink is proportional to dy over this layout's height. With initHeight 800,
        // initWidth 600, a height of 1000 and dy 10, it removes 8 and 6 px; a negative dy while
        // totalDy is positive grows the view back.
        val removeWidth = if (totalDy > 0) (initWidth * (dy / height)).toInt() else 0

        if (totalDy > 0) {
            params.width -= removeWidth
            params.height -= removeHeight
        }
        //位移通过修改margin实现
        params.leftMargin += dxToInt(dx) + removeWidth / 2
        // Adding half the removed size keeps the shrink centred; in that example the left margin
        // moves by dx + 3 and the top margin by dy + 4. When totalDy isn't positive, the view only
        // translates.
        params.topMargin += dyToInt(dy) + removeHeight / 2
        //记录当前宽高和margin，作为回弹动画的起点
        currentHeight = params.height
        currentWidth = params.width
        currentMarginLeft = params.leftMargin
        currentMarginTop = params.topMargin
        childView.layoutParams = params
    }

    /**
     * TouchGestureDetector decides both whether to take events from the children and whether to
     * consume them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        gestureDetector.onInterceptTouch(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouch(event)

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    /**
     * canDismiss defaults to true. onProgress receives totalDy / height while dragging and values
     * falling to 0 during a restore, and onCancel runs after a restore animation ends.
     */
    interface DismissListener {
        fun canDismiss(): Boolean = true
        fun onProgress(process: Float)
        fun onCancel()
        fun onDismiss()
    }
}

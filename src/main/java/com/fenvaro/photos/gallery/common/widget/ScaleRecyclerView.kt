/*
 * A RecyclerView that turns pinch gestures into throttled zoom-in and zoom-out callbacks and stops
 * normal scrolling while a pinch is under way. Its own OnTouchListener counts pointers, and a
 * second finger blocks the parent's interception and MediaLayoutManager scrolling. onTouchEvent
 * feeds every event to a ScaleGestureDetector and passes events on to RecyclerView only when no
 * multi-finger or scale state is active. ACTION_UP or ACTION_CANCEL clears that state.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager

class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), ScaleGestureDetector.OnScaleGestureListener,
    View.OnTouchListener {
    /**
     * The number of fingers down in the current gesture, kept by onTouch; at 2 or more,
     * onTouchEvent stops passing events to RecyclerView.
     */
    private var pointerCount = 0

    private val scaleDetector: ScaleGestureDetector

    /**
     * Time of the last zoom callback, which allows at most one callback per 500 ms.
     */
    private var lastScaleTime: Long = 0

    private var onScaleListener: ScaleListener? = null

    /**
     * Keeps onTouchEvent from passing events to RecyclerView for the rest of the gesture, even
     * after the detector reports that the scale has finished.
     */
    private var scaleInProgress = false

    init {
        setOnTouchListener(this)
        val animator = itemAnimator
        // Change animations start off and are switched on only from onScaleBegin until onScaleEnd.
        if (animator is DefaultItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        scaleDetector = ScaleGestureDetector(context, this)
    }

    /**
     * Stops the parent from intercepting and disables layout manager scrolling. The flag is only
     * cleared on ACTION_UP or ACTION_CANCEL.
     */
    private fun blockParentTouch() {
        parent.requestDisallowInterceptTouchEvent(true)
        (layoutManager as? MediaLayoutManager)?.setScrollEnabled(false)
        scaleInProgress = true
    }

    private fun allowParentTouch() {
        parent.requestDisallowInterceptTouchEvent(false)
        (layoutManager as? MediaLayoutManager)?.setScrollEnabled(true)
    }

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        blockParentTouch()
        // scaleFactor is the ratio since the detector's previous event: 1.5 zooms in, 0.6 zooms
        // out, and 1.1 returns false, so the detector keeps accumulating movement.
        if (detector != null && detector.scaleFactor >= 1.4) {
            // Within 500 ms of the last callback, the threshold is still met and the event is
            // consumed, but no callback fires.
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                onScaleListener?.onZoomIn()
            }
            return true
        } else if (detector != null && detector.scaleFactor <= 0.7) {
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                onScaleListener?.onZoomOut()
            }
            return true
        }
        return false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        val animator = itemAnimator
        if (animator is DefaultItemAnimator) {
            animator.supportsChangeAnimations = true
        }
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = true
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        val animator = itemAnimator
        if (animator is DefaultItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false lets the event go on to onTouchEvent; only a second-finger press returns
        // true, which stops that event here.
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> pointerCount = 1
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerCount++
                blockParentTouch()
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> pointerCount--
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pointerCount = 0
                scaleInProgress = false
                // Posted, so scrolling is re-enabled only after this UP or CANCEL event has been
                // dispatched.
                post { allowParentTouch() }
            }
        }
        return false
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        scaleDetector.onTouchEvent(e)
        // With one finger and no pinch, events scroll normally. Once a second finger lands or a
        // scale begins, every remaining event is consumed here until UP or CANCEL.
        return if (pointerCount < 2 && !scaleDetector.isInProgress && !scaleInProgress) {
            super.onTouchEvent(e)
        } else true
    }

    fun getOnScaleListener(): ScaleListener? {
        return onScaleListener
    }

    fun setOnScaleListener(listener: ScaleListener?) {
        onScaleListener = listener
    }

    /**
     * onZoomIn fires for a factor of 1.4 or above and onZoomOut for 0.7 or below, together at most
     * once per 500 ms.
     */
    interface ScaleListener {
        fun onZoomOut()
        fun onZoomIn()
    }
}

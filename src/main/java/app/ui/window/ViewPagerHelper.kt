package app.ui.window

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

// Triples the touch slop of the RecyclerView inside the ViewPager2, so a drag needs more movement to start.
fun ViewPager2.reduceDragSensitivity() {
    // getDeclaredField throws if a name is absent, and the exception reaches the caller.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val rv = recyclerViewField[this] as RecyclerView
    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField[rv] as Int
    // The slop grows on every call: 8 becomes 24, then 72.
    touchSlopField[rv] = touchSlop * 3
}

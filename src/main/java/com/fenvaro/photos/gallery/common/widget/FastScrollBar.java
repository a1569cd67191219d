/*
 * Vertical fast-scroll bar with year markers for a media list. The constructor inflates a track
 * holding a thumb and a date label and pins it to the end edge. setItems groups the items by the
 * year they were taken, keeping each year's first index and a count. It then replaces the old
 * markers through layoutMarkers, which queues one placement per year at first index / item count
 * along the track. addMarker drops markers that would crowd the bottom or the previous marker.
 * onLayout sets the lowest marker top and reruns a placement that was deferred at zero height.
 * updateThumbPosition moves the thumb and label from the RecyclerView's scroll offset and shows
 * the year-month of the item under the thumb. Markers start GONE until showAll.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.gallery.common.ui.media.MediaAdapter;
import com.fenvaro.photos.gallery.data.bean.MediaObject;

import app.storage.util.DateUtils;
import app.storage.util.ScreenUtils;
import app.gallery.common.lib.ui.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FastScrollBar extends FrameLayout {

    /**
     * Set when layoutMarkers runs while the view has no height; onLayout then repeats the layout
     * once.
     */
    private boolean pendingMarkerLayout;
    /**
     * Incremented on each layoutMarkers call, so placements queued by an earlier call see a
     * mismatch and do nothing.
     */
    private int markerGeneration;
    /**
     * Lowest top a marker may take, recomputed in onLayout.
     */
    private int maxThumbTop;
    private final List<MediaObject> items = new ArrayList();
    /**
     * Year to index of that year's first item; iteration follows first appearance in the list.
     */
    private final Map<String, Integer> firstPositionByKey = new LinkedHashMap<>();
    // Number of items per key, counted while the key is read in order
    private final Map<String, Integer> countByKey = new LinkedHashMap<>();
    private final List<TextView> markers = new ArrayList<>();
    /**
     * Years of the first and last item, "0" until setItems gets a non-empty list.
     */
    private String firstKey = "0";
    private String lastKey = "0";
    private int markerLeftMargin = 10;

    private RecyclerView recyclerView;

    private final View scrollBarTrack;
    private int markerHeight;
    private int markerWidth;

    @NotNull
    public final View getScrollbar() {
        return thumb;
    }


    private final View thumb;
    private final TextView scrollDataView;
    private int markerMinTop;

    public FastScrollBar(@NotNull Context context) {
        this(context, null, 0);
    }

    public FastScrollBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollBarTrack = LayoutInflater.from(context).inflate(R.layout.gallery_scroll_view, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // This value is Gravity.END, so the track sits at the end edge at full height.
        layoutParams.gravity = 8388613;
        scrollBarTrack.setLayoutParams(layoutParams);
        thumb = scrollBarTrack.findViewById(R.id.scrollbar);
        scrollDataView = scrollBarTrack.findViewById(R.id.scroll_data);
        scrollBarTrack.setEnabled(false);
        scrollBarTrack.setElevation(5f);
        addView(scrollBarTrack);
        setPadding(0, 20, 0, 20);
        markerHeight = this.getResources().getDimensionPixelSize(R.dimen.marker_height);
        markerWidth = this.getResources().getDimensionPixelSize(R.dimen.marker_width);
        ScreenUtils.INSTANCE.spToPx(context, 13);
        markerLeftMargin = this.getResources().getDimensionPixelSize(R.dimen.marker_left_margin);
        markerMinTop = this.getResources().getDimensionPixelSize(R.dimen.marker_min_top);
    }

    private final void layoutMarkers() {
        final int generation = ++markerGeneration;
        if (getHeight() == 0) {
            pendingMarkerLayout = true;
            return;
        }

        for (final Map.Entry<String, Integer> entry : firstPositionByKey.entrySet()) {
            // Example: a year starting at index 250 of 1000 items gives 0.25.
            final float fraction = (entry.getValue()) * 1.0f / items.size();
            // Each placement runs later on the view's message queue and is skipped if
            // layoutMarkers was called again in the meantime.
            post(new Runnable() {
                @Override
                public final void run() {
                    if (generation != markerGeneration) {
                        return;
                    }
                    placeMarker(FastScrollBar.this, fraction, entry.getKey());
                }
            });
        }

        removeView(scrollBarTrack);


        // 避免 Marker 遮盖其它 View
        addView(scrollBarTrack);
    }

    /**
     * Static bridge used by the posted runnables; forwards to addMarker.
     */
    public static final void placeMarker(FastScrollBar fastScrollBar, float fraction, String key) {
        fastScrollBar.addMarker(fraction, key);
    }

    private final void addMarker(float fraction, String key) {
        final int markerTop;
        // Fraction 0 marks the first year, whose marker is vertically centered on the date label.
        if (fraction == 0.0f) {
            markerTop = scrollDataView.getTop() + (scrollDataView.getHeight() - markerHeight) / 2;
        } else {
            // Otherwise the fraction is scaled by the thumb's travel plus the label height, e.g.
            // travel 1000 at 0.25 with a 40px label gives 290.
            markerTop =
                    (int) ((scrollBarTrack.getHeight() - thumb.getHeight()) * fraction) + scrollDataView.getHeight();
        }
        int top = markerTop;
        // The last year, unless it is also the first, is pinned at maxThumbTop; any other marker
        // is dropped when its bottom comes within 5px of maxThumbTop (e.g. 900 - (40 + 857) = 3).
        if (Intrinsics.areEqual(key, lastKey) && !Intrinsics.areEqual(lastKey, this.firstKey)) {
            top = maxThumbTop;
        } else {
            int diffY = maxThumbTop - (markerHeight + markerTop);
            if (diffY < 5) {
                return;
            }
        }
        if (top < markerMinTop) {
            top = markerMinTop;
        }

        if (!markers.isEmpty()) {
            if (fraction != 0.0f) {
                TextView lastMarker = markers.get(markers.size() - 1);
                // The previous marker's key is read back from the transition name set when it was
                // created.
                String lastKey = lastMarker.getTransitionName();
                MarginLayoutParams markerLayoutParams = lastMarker.getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) lastMarker.getLayoutParams() : null;
                // The previous marker's bottom edge: its top margin plus the marker height.
                int lastMarkerTop = markerHeight + (markerLayoutParams == null ? 0 : markerLayoutParams.topMargin);

                // On overlap the first year's marker is kept; otherwise the year with the larger
                // count wins, and on a tie the new one is dropped. If either count is missing,
                // both markers stay.
                if (top - lastMarkerTop < 5) {

                    if (Intrinsics.areEqual(lastKey, this.firstKey)) {
                        return;
                    }
                    Integer newKey = countByKey.get(key);
                    Integer oldKey = countByKey.get(lastKey);


                    if (newKey != null && oldKey != null) {
                        if (newKey <= oldKey) {
                            return;
                        } else {
                            // Removed from both the list and the view tree.
                            markers.remove(lastMarker);
                            removeView(lastMarker);
                        }
                    }
                }
            }
        }
        // 避免 Marker 遮盖其它 View

        AppCompatTextView marker = new AppCompatTextView(this.getContext());
        // Marker size comes from dimension resources; its position comes only from the top and
        // left margins inside the frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(markerWidth, markerHeight);
        marker.setText(key);
        marker.setBackgroundResource(R.drawable.marker_background);
        marker.setElevation(4f);
        marker.setGravity(Gravity.CENTER);
        marker.setTextColor(Color.BLACK);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = markerLeftMargin;
        marker.setLayoutParams(layoutParams);
        // Hidden until showAll is called.
        marker.setVisibility(View.GONE);
        marker.setTransitionName(key);
        // Index 0 puts the marker first in drawing order, so the track and other children draw
        // over it.
        addView(marker, 0);
        markers.add(marker);
    }

    public final void setRecyclerView(@NotNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Markers and label become GONE here, while hideScrollData uses INVISIBLE, which keeps the
     * label's space.
     */
    public final void hideAll() {
        for (TextView marker : this.markers) {
            marker.setVisibility(View.GONE);
        }
        scrollDataView.setVisibility(View.GONE);
    }

    public final void updateThumbPosition() {
        RecyclerView rv = this.recyclerView;
        if (rv != null) {
            int range = rv.computeVerticalScrollRange();
            if (range <= 0) {
                range = 0;
            }

            // Offset over scrollable distance gives 0..1; when nothing can scroll the thumb stays
            // at the top.
            int scrollable = range - rv.computeVerticalScrollExtent();
            // Example: range 5000, extent 1000, offset 2000 gives 2000 / 4000 = 0.5.
            float fraction = scrollable > 0 ? (float) ((rv.computeVerticalScrollOffset() * 1.0) / scrollable) : 0f;
            // Thumb and label get the same translation so the label follows the thumb.
            float thumbTop = (scrollBarTrack.getHeight() - thumb.getHeight()) * fraction;
            thumb.setTranslationY(thumbTop);
            scrollDataView.setTranslationY(thumbTop);
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null) {
                // The thumb's Y inside the track is used directly as a y coordinate in the
                // RecyclerView.
                View view4groupingString = rv.findChildViewUnder(0, thumb.getY());
                if (view4groupingString != null) {
                    int anchorPosition = rv.getChildAdapterPosition(view4groupingString);
                    if (anchorPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // For a ConcatAdapter only the first child adapter is read, and the anchor
                    // position indexes its items directly.
                    if (adapter instanceof MediaAdapter) {
                        scrollDataView.setText(DateUtils.INSTANCE.formatYearMonth(((MediaObject) ((MediaAdapter) adapter).getItems().get(anchorPosition)).getDateTaken()));
                    } else if (adapter instanceof ConcatAdapter) {
                        ConcatAdapter concatAdapter = (ConcatAdapter) adapter;
                        Collection adapters = concatAdapter.getAdapters();
                        if (!adapters.isEmpty()) {
                            RecyclerView.Adapter adapter4Item = ((ConcatAdapter) adapter).getAdapters().get(0);
                            if (adapter4Item instanceof MediaAdapter) {
                                scrollDataView.setText(DateUtils.INSTANCE.formatYearMonth(((MediaObject) ((MediaAdapter) adapter4Item).getItems().get(anchorPosition)).getDateTaken()));
                            }
                        }
                    }
                }
            }
        }
    }

    public final void hideScrollData() {
        scrollDataView.setVisibility(View.INVISIBLE);
    }

    public final void showAll() {
        for (TextView marker : this.markers) {
            marker.setVisibility(View.VISIBLE);
        }
        scrollDataView.setVisibility(View.VISIBLE);
    }

    /**
     * The list is copied into items; the maps are rebuilt from it. Items whose year formats to
     * null stay in items and count toward the size used for fractions, but get no map entries.
     */
    public final void setItems(@NotNull List<? extends MediaObject> list) {
        this.items.clear();
        this.firstPositionByKey.clear();
        this.countByKey.clear();
        this.items.addAll(list);
        if (!this.items.isEmpty()) {
            int length = this.items.size();
            int count = 0;
            for (int i = 0; i < length; i++) {
                String yearDate;
                MediaObject item = this.items.get(i);
                yearDate = DateUtils.INSTANCE.formatYear(item.getDateTaken());
                if (yearDate != null) {
                    if (countByKey.containsKey(yearDate)) {
                        count = count + 1;
                    } else {
                        count = 0 + 1;
                    }
                    this.countByKey.put(yearDate, count);
                    if (!this.firstPositionByKey.containsKey(yearDate)) {
                        this.firstPositionByKey.put(yearDate, i);
                    }
                }
            }

            lastKey = DateUtils.INSTANCE.formatYear(this.items.get(length - 1).getDateTaken());
            firstKey = DateUtils.INSTANCE.formatYear(this.items.get(0).getDateTaken());

            // Old markers leave both the view tree and the list before new ones are queued; an
            // empty list clears the data but leaves existing markers and the label text as they
            // were.
            for (TextView marker : this.markers) {
                removeView(marker);
            }
            this.markers.clear();
            layoutMarkers();
            scrollDataView.setText(DateUtils.INSTANCE.formatYearMonth((this.items.get(0).getDateTaken())));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: height 1000 with 40px markers gives 1000 - 40 - 45 = 915.
        maxThumbTop = getHeight() - markerHeight - 45;
        if (pendingMarkerLayout) {
            layoutMarkers();
            pendingMarkerLayout = false;
        }
    }
}

/*
 * Abstract base for sorters of Comparable items: subclasses implement sort, and the base offers a
 * reverse natural-order comparator plus a binary search over media items kept in descending
 * media-store id order. An optional next sorter and an item list are held as fields.
 */
package app.gallery.datasync;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChainedSorter<T extends Comparable<? super T>> {
    @NotNull
    private final Comparator<T> comparator = NaturalOrderComparator.instance;
    private final Comparator<MediaItem> mediaComparator = MediaItemComparator.instance;
    @Nullable
    private ChainedSorter<T> nextSorter;
    @Nullable
    private List<? extends T> items;

    @NotNull
    protected final Comparator<T> getComparator() {
        return (Comparator)this.comparator;
    }

    @Nullable
    public ChainedSorter<T> getNextSorter() {
        return this.nextSorter;
    }

    @NotNull
    public abstract List<T> sort(@NotNull List<T> list);

    protected final int findIndex(@NotNull List<? extends MediaItem> data, @NotNull MediaItem item) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(item, "item");
        // Returns binarySearch's result: the index when found, else -(insertion point) - 1; data
        // must already be ordered by descending media-store id or the result is undefined.
        return Collections.binarySearch(data, item, this.mediaComparator);
    }

    public final void setItems(@Nullable List<? extends T> list) {
        this.items = list;
    }
}

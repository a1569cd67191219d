/*
 * Orders timeline group headers in the reverse of their natural order by calling
 * other.compareTo(compare); a null on either side compares as -1.
 */
package app.timeline;

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;

import java.util.Comparator;

final class TimeLineComparator<T> implements Comparator<TimeLineGroupItem> {

    public static final TimeLineComparator INSTANCE;

    @Override
    public final int compare(TimeLineGroupItem compare, TimeLineGroupItem other) {
        if (other == null || compare==null) return -1;
        return other.compareTo(compare);
    }

    static {
        INSTANCE = new TimeLineComparator();
    }

}

/*
 * Reverses natural ordering by comparing b to a, so larger values sort first; a null argument
 * gives -1.
 */
package app.gallery.datasync;

import java.util.Comparator;

final class NaturalOrderComparator<T extends Comparable<? super T>> implements Comparator<T> {
    public static final NaturalOrderComparator instance = new NaturalOrderComparator();
    public final int compare(T a, T b) {
        return b != null && a != null ? b.compareTo(a) : -1;
    }
}

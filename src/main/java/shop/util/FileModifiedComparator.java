/*
 * Sorts files newest first by last-modified time: an older first file compares as greater, and
 * equal times compare as equal.
 */
package shop.util;

import java.io.File;
import java.util.Comparator;

public class FileModifiedComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        if (f1.lastModified() < f2.lastModified()) {
            return 1;
        }
        if (f1.lastModified() == f2.lastModified()) {
            return 0;
        }
        return -1;
    }
}

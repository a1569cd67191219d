/*
 * Holds a styleable attribute id array and two index constants into it; 0 and 1 select its first
 * two entries.
 */
package app.constants;

/**
 * Styleable attribute ids and their indexes.
 */
public final class AttrIds {
    public static final int[] attributes = new int[]{
            2130968795,
            2130968798,
            2130968999,
            2130969000,
    };
    public static final int indexZero = 0;
    public static final int indexOne = 1;
}

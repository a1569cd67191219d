/*
 * Layout resource ids held as fixed int constants, which the compiler inlines wherever they are
 * read.
 */
package ui.res.ids;

public final class LayoutIds {
    
    public static final int smallLayout = 2131951619;
    
    public static final int mediumLayout = 2131951623;
    
    public static final int largeLayout = 2131951856;
    
}

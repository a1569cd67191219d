/*
 * Fixed style ids that the loading and styled dialog builders use as their default themes.
 */
package ui.res.ids;

public final class StyleIds {
    
    public static final int primaryStyle = 2131558712;
    
    public static final int secondaryStyle = 2131558721;
    
    public static final int tertiaryStyle = 2131558722;
    
}

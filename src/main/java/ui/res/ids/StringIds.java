/*
 * Fixed string resource ids; LoadingDialogBuilder reads emptyText for its default message.
 */
package ui.res.ids;

public final class StringIds {
    
    public static final int loadingText = 2131886225;
    
    public static final int errorText = 2131886381;
    
    public static final int emptyText = 2131887104;
    
}

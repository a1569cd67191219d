package app.res;

/**
 * Fixed color resource ids; each must match the id in the resource table.
 */
public final class ColorResourceIds {
    public static final int colorIdA = 2131623937;
    public static final int colorIdB = 2131623938;
    public static final int colorIdC = 2131623940;
    public static final int colorIdD = 2131623943;
}

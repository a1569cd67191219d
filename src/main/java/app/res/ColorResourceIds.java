/*
 * Holds integer resource id constants: four are fixed literal values and two are copied from menu
 * ids in the generated R class.
 */
package app.res;

public final class ColorResourceIds {
    public static final int colorIdA = 2131623937;
    public static final int colorIdB = 2131623938;
    public static final int colorIdC = 2131623940;
    public static final int colorIdD = 2131623943;
    public static final int menu_detail_more = sweet.selfie.beauty.camera.R.menu.menu_detail_more;
    public static final int menu_detail_more_limited = sweet.selfie.beauty.camera.R.menu.menu_detail_more_limited;
}

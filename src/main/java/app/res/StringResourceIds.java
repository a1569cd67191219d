/*
 * Holds integer resource id constants. Four style ids, named for dark and light dialog and
 * popup-menu themes, are read from the generated R class, and four ids are fixed literals.
 */
package app.res;

public final class StringResourceIds {
    public static final int Dialog_Dark = sweet.selfie.beauty.camera.R.style.Dialog_Dark;
    public static final int Dialog_Light = sweet.selfie.beauty.camera.R.style.Dialog_Light;
    public static final int PopupMenu_Dark = sweet.selfie.beauty.camera.R.style.PopupMenu_Dark;
    public static final int PopupMenu_Light = sweet.selfie.beauty.camera.R.style.PopupMenu_Light;
    public static final int stringIdA = 2131951958;
    public static final int stringIdB = 2131951959;
    public static final int stringIdC = 2131952481;
    public static final int stringIdD = 2131952482;
}

/*
 * Maps view ids from the app's R class onto names the gallery code reads, for findViewById. It
 * holds only static constants behind a private constructor.
 */
package app.photos.gallery.lib.res;

/** View ids of this part, under the names its code reads. */
public final class IdRes {

    private IdRes() {
    }

    public static final int albumContainer = sweet.selfie.beauty.camera.R.id.albumContainer;
    public static final int albumToolbar = sweet.selfie.beauty.camera.R.id.albumToolbar;
    public static final int fragmentContainer = sweet.selfie.beauty.camera.R.id.fragmentContainer;
    public static final int giftAction = sweet.selfie.beauty.camera.R.id.giftAction;
    public static final int mainBannerAd = sweet.selfie.beauty.camera.R.id.mainBannerAd;
    public static final int selectAll = sweet.selfie.beauty.camera.R.id.selectAll;
    public static final int selectExit = sweet.selfie.beauty.camera.R.id.selectExit;
    /**
     * selectLayout, selectAll, selectExit and selectTitle are separate R.id entries. Each must
     * exist in whichever layout the caller looks it up in.
     */
    public static final int selectLayout = sweet.selfie.beauty.camera.R.id.selectLayout;
    public static final int selectTitle = sweet.selfie.beauty.camera.R.id.selectTitle;
    public static final int themeAction = sweet.selfie.beauty.camera.R.id.themeAction;
}

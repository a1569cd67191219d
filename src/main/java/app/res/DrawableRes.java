/*
 * Maps drawable resources from the app's R class onto names the album and detail code reads. It
 * holds only static constants behind a private constructor. Most entries come in paired variants
 * marked Dark, day/night or dark/light.
 */
package app.res;

/** Drawables of this part, under the names its code reads. */
public final class DrawableRes {

    private DrawableRes() {
    }

    /**
     * In the album icons only the dark variant carries a Dark suffix; the constant without a
     * suffix is the other one of the pair.
     */
    public static final int albumIcDeleted = sweet.selfie.beauty.camera.R.drawable.album_ic_deleted;
    public static final int albumIcDeletedDark = sweet.selfie.beauty.camera.R.drawable.album_ic_deleted_dark;
    public static final int albumIcElse = sweet.selfie.beauty.camera.R.drawable.album_ic_else;
    public static final int albumIcElseDark = sweet.selfie.beauty.camera.R.drawable.album_ic_else_dark;
    public static final int albumIcFavourite = sweet.selfie.beauty.camera.R.drawable.album_ic_favourite;
    public static final int albumIcFavouriteDark = sweet.selfie.beauty.camera.R.drawable.album_ic_favourite_dark;
    /**
     * detail_background_* and detail_bg_* are four separate drawables, as are dialog_background_*
     * and dialog_bg_* below. The similar names do not make them interchangeable.
     */
    public static final int detail_background_day = sweet.selfie.beauty.camera.R.drawable.detail_background_day;
    public static final int detail_background_night = sweet.selfie.beauty.camera.R.drawable.detail_background_night;
    public static final int detail_bg_day = sweet.selfie.beauty.camera.R.drawable.detail_bg_day;
    public static final int detail_bg_night = sweet.selfie.beauty.camera.R.drawable.detail_bg_night;
    public static final int dialog_background_dark = sweet.selfie.beauty.camera.R.drawable.dialog_background_dark;
    public static final int dialog_background_light = sweet.selfie.beauty.camera.R.drawable.dialog_background_light;
    public static final int dialog_bg_dark = sweet.selfie.beauty.camera.R.drawable.dialog_bg_dark;
    public static final int dialog_bg_light = sweet.selfie.beauty.camera.R.drawable.dialog_bg_light;
    /**
     * icBackDark/icBackLight and ic_back_day/ic_back_night read four different R.drawable entries,
     * so changing the back icon in one pair leaves the other pair untouched.
     */
    public static final int icBackDark = sweet.selfie.beauty.camera.R.drawable.ic_back_dark;
    public static final int icBackLight = sweet.selfie.beauty.camera.R.drawable.ic_back_light;
    public static final int ic_back_day = sweet.selfie.beauty.camera.R.drawable.ic_back_day;
    public static final int ic_back_night = sweet.selfie.beauty.camera.R.drawable.ic_back_night;
    public static final int ic_more_arrow_day = sweet.selfie.beauty.camera.R.drawable.ic_more_arrow_day;
    public static final int ic_more_arrow_night = sweet.selfie.beauty.camera.R.drawable.ic_more_arrow_night;
    /**
     * ic_private_title, like icon_playing and icon_stopped, has no paired variant in this class.
     */
    public static final int ic_private_title = sweet.selfie.beauty.camera.R.drawable.ic_private_title;
    public static final int icon_playing = sweet.selfie.beauty.camera.R.drawable.icon_playing;
    public static final int icon_stopped = sweet.selfie.beauty.camera.R.drawable.icon_stopped;
    public static final int privacy_tips_background_dark = sweet.selfie.beauty.camera.R.drawable.privacy_tips_background_dark;
    public static final int privacy_tips_background_light = sweet.selfie.beauty.camera.R.drawable.privacy_tips_background_light;
}

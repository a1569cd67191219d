/*
 * Maps mipmap resources from the app's R class onto names the album code reads. These ids come
 * from R.mipmap, not R.drawable, so a drawable with the same file name is a different resource.
 * The class holds only static constants behind a private constructor.
 */
package app.res;

/** Launcher-style icons of this part, under the names its code reads. */
public final class MipmapRes {

    private MipmapRes() {
    }

    /**
     * This is a mipmap, distinct from DrawableRes.albumIcDeleted, which is a drawable with a
     * similar name.
     */
    public static final int albumIcDelete = sweet.selfie.beauty.camera.R.mipmap.album_ic_delete;
    public static final int albumIcDeleteDark = sweet.selfie.beauty.camera.R.mipmap.album_ic_delete_dark;
    public static final int albumIcPrivacy = sweet.selfie.beauty.camera.R.mipmap.album_ic_privacy;
    public static final int albumIcPrivacyDark = sweet.selfie.beauty.camera.R.mipmap.album_ic_privacy_dark;
    public static final int album_more_cover = sweet.selfie.beauty.camera.R.mipmap.album_more_cover;
    public static final int album_placeholder_dark = sweet.selfie.beauty.camera.R.mipmap.album_placeholder_dark;
    public static final int album_placeholder_light = sweet.selfie.beauty.camera.R.mipmap.album_placeholder_light;
    public static final int favorite_empty_cover = sweet.selfie.beauty.camera.R.mipmap.favorite_empty_cover;
    public static final int ic_back_alt = sweet.selfie.beauty.camera.R.mipmap.ic_back_alt;
    public static final int ic_media_day = sweet.selfie.beauty.camera.R.mipmap.ic_media_day;
    public static final int ic_media_night = sweet.selfie.beauty.camera.R.mipmap.ic_media_night;
    /**
     * R.mipmap.placeholder is not the R.drawable.placeholder that
     * app.constants.ShopDrawables.PLACEHOLDER reads. The two share a file name but sit in
     * different resource types.
     */
    public static final int placeholder = sweet.selfie.beauty.camera.R.mipmap.placeholder;
    public static final int placeholderDark = sweet.selfie.beauty.camera.R.mipmap.placeholder_dark;
    public static final int recycle_bin_cover = sweet.selfie.beauty.camera.R.mipmap.recycle_bin_cover;
}

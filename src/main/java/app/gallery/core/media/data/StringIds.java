/*
 * Maps string resources from the app's R class onto the album and folder names the media code
 * reads. It holds only static constants behind a private constructor.
 */
package app.gallery.core.media.data;

/** Strings of this part, under the names its code reads. */
public final class StringIds {

    private StringIds() {
    }

    public static final int albumAll = sweet.selfie.beauty.camera.R.string.albumAll;
    public static final int albumCamera = sweet.selfie.beauty.camera.R.string.albumCamera;
    public static final int albumDocument = sweet.selfie.beauty.camera.R.string.albumDocument;
    public static final int albumFavorite = sweet.selfie.beauty.camera.R.string.albumFavorite;
    public static final int albumHidden = sweet.selfie.beauty.camera.R.string.albumHidden;
    public static final int albumLongshot = sweet.selfie.beauty.camera.R.string.albumLongshot;
    public static final int albumScreenshots = sweet.selfie.beauty.camera.R.string.albumScreenshots;
    /**
     * From here to albumList the constant names differ from the R.string names they read. For
     * example, albumVideos resolves R.string.picker_tab_videos, so search by the right-hand side
     * when tracing a text.
     */
    public static final int albumVideos = sweet.selfie.beauty.camera.R.string.picker_tab_videos;
    public static final int albumRecycleBin = sweet.selfie.beauty.camera.R.string.cgallery_action_recyclebin;
    /**
     * Reads the same R.string.cgallery_action_private as
     * app.res.StringRes.cgallery_action_private, so both constants yield one text.
     */
    public static final int albumPrivate = sweet.selfie.beauty.camera.R.string.cgallery_action_private;
    public static final int albumList = sweet.selfie.beauty.camera.R.string.picker_select_albums;
    public static final int folderCamera = sweet.selfie.beauty.camera.R.string.folderCamera;
    public static final int folderScreenshots = sweet.selfie.beauty.camera.R.string.folderScreenshots;
}

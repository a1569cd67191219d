/*
 * Maps string resources from the app's R class onto names the gallery code reads. It holds only
 * static constants behind a private constructor.
 */
package app.res;

/** Strings of this part, under the names its code reads. */
public final class StringRes {

    private StringRes() {
    }

    /**
     * Reads the same R.string.cgallery_action_private as StringIds.albumPrivate, so both constants
     * resolve to one text.
     */
    public static final int cgallery_action_private = sweet.selfie.beauty.camera.R.string.cgallery_action_private;
    public static final int decrypting = sweet.selfie.beauty.camera.R.string.decrypting;
    public static final int default_title = sweet.selfie.beauty.camera.R.string.default_title;
    public static final int edit_description = sweet.selfie.beauty.camera.R.string.edit_description;
    public static final int featured_title = sweet.selfie.beauty.camera.R.string.featured_title;
    /**
     * file_not_found and open_failed are separate strings, as are no_info and not_available, and
     * each is looked up by its own id.
     */
    public static final int file_not_found = sweet.selfie.beauty.camera.R.string.file_not_found;
    public static final int no_info = sweet.selfie.beauty.camera.R.string.no_info;
    public static final int not_available = sweet.selfie.beauty.camera.R.string.not_available;
    public static final int open_failed = sweet.selfie.beauty.camera.R.string.open_failed;
    public static final int private_file = sweet.selfie.beauty.camera.R.string.private_file;
    public static final int private_location = sweet.selfie.beauty.camera.R.string.private_location;
    public static final int private_no_password_content = sweet.selfie.beauty.camera.R.string.private_no_password_content;
    public static final int private_no_password_title = sweet.selfie.beauty.camera.R.string.private_no_password_title;
    public static final int share_chooser_title = sweet.selfie.beauty.camera.R.string.share_chooser_title;
    public static final int time_location_count = sweet.selfie.beauty.camera.R.string.time_location_count;
    /**
     * tips_images, tips_images_videos and tips_videos are three separate strings. The caller picks
     * one, and nothing here chooses between them.
     */
    public static final int tips_images = sweet.selfie.beauty.camera.R.string.tips_images;
    public static final int tips_images_videos = sweet.selfie.beauty.camera.R.string.tips_images_videos;
    public static final int tips_videos = sweet.selfie.beauty.camera.R.string.tips_videos;
}

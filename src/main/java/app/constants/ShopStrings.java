/*
 * Maps string resources from the app's R class onto the names the shop code reads, for getString
 * or setText. It holds only static constants behind a private constructor.
 */
package app.constants;

/** Strings of this part, under the names its code reads. */
public final class ShopStrings {

    private ShopStrings() {
    }

    public static final int ITEM_SELECTED_MESSAGE = sweet.selfie.beauty.camera.R.string.ITEM_SELECTED_MESSAGE;
    public static final int STORE_TITLE = sweet.selfie.beauty.camera.R.string.STORE_TITLE;
    public static final int downloadText = sweet.selfie.beauty.camera.R.string.downloadText;
    public static final int downloaded = sweet.selfie.beauty.camera.R.string.downloaded;
    public static final int downloadedText = sweet.selfie.beauty.camera.R.string.downloadedText;
    public static final int noNetwork = sweet.selfie.beauty.camera.R.string.noNetwork;
    public static final int splicing_added_text = sweet.selfie.beauty.camera.R.string.splicing_added_text;
    /**
     * A string id from R.string, distinct from ShopIds.stickerCount, which is a view id of the
     * same name.
     */
    public static final int stickerCount = sweet.selfie.beauty.camera.R.string.stickerCount;
    public static final int toastMessage = sweet.selfie.beauty.camera.R.string.toastMessage;
}

/*
 * Maps view ids from the app's R class onto the names the shop and sticker code reads, for use
 * with calls such as findViewById. The class holds only static int constants, and its private
 * constructor keeps it from being instantiated. Each constant takes the R.id entry of the
 * identical name. Renaming a view id in a layout therefore means changing the matching right-hand
 * side here as well.
 */
package app.constants;

/** View ids of this part, under the names its code reads. */
public final class ShopIds {

    /**
     * Private, so the class is used only through its static fields and no instance is ever needed.
     */
    private ShopIds() {
    }

    /**
     * The upper-case constants from here through VIEW_PAGER point at R.id entries with the same
     * upper-case names. The layouts must declare ids spelled exactly that way, or the reference
     * does not resolve at build time.
     */
    public static final int BOTTOM_BAR = sweet.selfie.beauty.camera.R.id.BOTTOM_BAR;
    public static final int CANCEL_BUTTON = sweet.selfie.beauty.camera.R.id.CANCEL_BUTTON;
    public static final int CHECK_BUTTON = sweet.selfie.beauty.camera.R.id.CHECK_BUTTON;
    public static final int CONFIRM_BUTTON = sweet.selfie.beauty.camera.R.id.CONFIRM_BUTTON;
    public static final int CONTAINER = sweet.selfie.beauty.camera.R.id.CONTAINER;
    public static final int CONTENT_LAYOUT = sweet.selfie.beauty.camera.R.id.CONTENT_LAYOUT;
    public static final int DIALOG_IMAGE = sweet.selfie.beauty.camera.R.id.DIALOG_IMAGE;
    public static final int DIALOG_NEGATIVE = sweet.selfie.beauty.camera.R.id.DIALOG_NEGATIVE;
    public static final int DIALOG_POSITIVE = sweet.selfie.beauty.camera.R.id.DIALOG_POSITIVE;
    public static final int EMPTY_VIEW = sweet.selfie.beauty.camera.R.id.EMPTY_VIEW;
    public static final int GROUP_RECYCLER = sweet.selfie.beauty.camera.R.id.GROUP_RECYCLER;
    public static final int ITEM_LAYOUT = sweet.selfie.beauty.camera.R.id.ITEM_LAYOUT;
    public static final int PHOTO_IMAGE = sweet.selfie.beauty.camera.R.id.PHOTO_IMAGE;
    public static final int RECYCLER_VIEW = sweet.selfie.beauty.camera.R.id.RECYCLER_VIEW;
    public static final int SHOP_BUTTON = sweet.selfie.beauty.camera.R.id.SHOP_BUTTON;
    public static final int STICKER_CLICK_AREA = sweet.selfie.beauty.camera.R.id.STICKER_CLICK_AREA;
    public static final int STICKER_IMAGE = sweet.selfie.beauty.camera.R.id.STICKER_IMAGE;
    /**
     * STICKER_LIST and stickerList further down read two separate entries, R.id.STICKER_LIST and
     * R.id.stickerList, so the one a caller uses must match the id its inflated layout declares.
     */
    public static final int STICKER_LIST = sweet.selfie.beauty.camera.R.id.STICKER_LIST;
    public static final int STICKER_RECYCLER = sweet.selfie.beauty.camera.R.id.STICKER_RECYCLER;
    public static final int STICKER_TITLE = sweet.selfie.beauty.camera.R.id.STICKER_TITLE;
    public static final int STORE_RECYCLER = sweet.selfie.beauty.camera.R.id.STORE_RECYCLER;
    public static final int STRETCH_IMAGE = sweet.selfie.beauty.camera.R.id.STRETCH_IMAGE;
    public static final int THUMB_VIEW = sweet.selfie.beauty.camera.R.id.THUMB_VIEW;
    public static final int TITLE_VIEW = sweet.selfie.beauty.camera.R.id.TITLE_VIEW;
    public static final int TOOLBAR = sweet.selfie.beauty.camera.R.id.TOOLBAR;
    public static final int VIEW_PAGER = sweet.selfie.beauty.camera.R.id.VIEW_PAGER;
    /**
     * From here on the constants use camel-case or snake_case names, again equal to their R.id
     * names. Both blocks are sorted alphabetically, so an entry is found by name rather than by
     * screen.
     */
    public static final int backgroundCloseButton = sweet.selfie.beauty.camera.R.id.backgroundCloseButton;
    public static final int backgroundContainer = sweet.selfie.beauty.camera.R.id.backgroundContainer;
    public static final int closeButton = sweet.selfie.beauty.camera.R.id.closeButton;
    public static final int colorCheck = sweet.selfie.beauty.camera.R.id.colorCheck;
    public static final int colorIcon = sweet.selfie.beauty.camera.R.id.colorIcon;
    public static final int colorThumb = sweet.selfie.beauty.camera.R.id.colorThumb;
    public static final int completedText = sweet.selfie.beauty.camera.R.id.completedText;
    public static final int container_layout = sweet.selfie.beauty.camera.R.id.container_layout;
    public static final int custom_sticker_rv = sweet.selfie.beauty.camera.R.id.custom_sticker_rv;
    public static final int detailContainer = sweet.selfie.beauty.camera.R.id.detailContainer;
    public static final int downloadButton = sweet.selfie.beauty.camera.R.id.downloadButton;
    public static final int downloadProgress = sweet.selfie.beauty.camera.R.id.downloadProgress;
    public static final int groupCard = sweet.selfie.beauty.camera.R.id.groupCard;
    public static final int groupTitle = sweet.selfie.beauty.camera.R.id.groupTitle;
    public static final int packBadge = sweet.selfie.beauty.camera.R.id.packBadge;
    public static final int packButton = sweet.selfie.beauty.camera.R.id.packButton;
    public static final int packImage = sweet.selfie.beauty.camera.R.id.packImage;
    public static final int packOverlay = sweet.selfie.beauty.camera.R.id.packOverlay;
    public static final int packPercent = sweet.selfie.beauty.camera.R.id.packPercent;
    public static final int posterRecyclerView = sweet.selfie.beauty.camera.R.id.posterRecyclerView;
    public static final int previewImage = sweet.selfie.beauty.camera.R.id.previewImage;
    /**
     * progress and progressView are two distinct R.id entries, and the same holds for
     * stickerPercent and packPercent below.
     */
    public static final int progress = sweet.selfie.beauty.camera.R.id.progress;
    public static final int progressView = sweet.selfie.beauty.camera.R.id.progressView;
    public static final int rootLayout = sweet.selfie.beauty.camera.R.id.rootLayout;
    public static final int shopCloseButton = sweet.selfie.beauty.camera.R.id.shopCloseButton;
    public static final int shopContainer = sweet.selfie.beauty.camera.R.id.shopContainer;
    /**
     * This is a view id from R.id, while ShopLayouts.shopLayout of the same name is a layout from
     * R.layout. Passing one where the other is expected does not resolve to the intended resource.
     */
    public static final int shopLayout = sweet.selfie.beauty.camera.R.id.shopLayout;
    public static final int showContainer = sweet.selfie.beauty.camera.R.id.showContainer;
    public static final int stickerButton = sweet.selfie.beauty.camera.R.id.stickerButton;
    /**
     * A view id from R.id, distinct from ShopStrings.stickerCount, which is a string id of the
     * same name. Calling setText with this value instead of that one does not give the intended
     * text.
     */
    public static final int stickerCount = sweet.selfie.beauty.camera.R.id.stickerCount;
    public static final int stickerImage = sweet.selfie.beauty.camera.R.id.stickerImage;
    public static final int stickerList = sweet.selfie.beauty.camera.R.id.stickerList;
    public static final int stickerPercent = sweet.selfie.beauty.camera.R.id.stickerPercent;
    public static final int sticker_rv = sweet.selfie.beauty.camera.R.id.sticker_rv;
}

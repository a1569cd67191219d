/*
 * Maps layout resources from the app's R class onto the names the shop and sticker code reads, for
 * passing to inflate or setContentView. The class holds only static int constants behind a private
 * constructor.
 */
package app.constants;

/** Layouts of this part, under the names its code reads. */
public final class ShopLayouts {

    private ShopLayouts() {
    }

    /**
     * The upper-case names here point at lower-case layout files of the same words. For example,
     * BACKGROUND_GRID_LAYOUT reads R.layout.background_grid_layout, so renaming a layout file
     * changes only the right-hand side.
     */
    public static final int BACKGROUND_GRID_LAYOUT = sweet.selfie.beauty.camera.R.layout.background_grid_layout;
    public static final int BACKGROUND_LIST_LAYOUT = sweet.selfie.beauty.camera.R.layout.background_list_layout;
    public static final int DIALOG_LAYOUT = sweet.selfie.beauty.camera.R.layout.dialog_layout;
    public static final int GROUP_ITEM = sweet.selfie.beauty.camera.R.layout.group_item;
    public static final int PHOTO_ITEM = sweet.selfie.beauty.camera.R.layout.photo_item;
    public static final int PHOTO_ITEM_FIXED = sweet.selfie.beauty.camera.R.layout.photo_item_fixed;
    public static final int PICKER_LAYOUT = sweet.selfie.beauty.camera.R.layout.picker_layout;
    public static final int STICKER_ITEM_LAYOUT_ONE = sweet.selfie.beauty.camera.R.layout.sticker_item_layout_one;
    public static final int STICKER_ITEM_LAYOUT_TWO = sweet.selfie.beauty.camera.R.layout.sticker_item_layout_two;
    public static final int STICKER_LIST_LAYOUT = sweet.selfie.beauty.camera.R.layout.sticker_list_layout;
    public static final int STORE_LAYOUT_ALT = sweet.selfie.beauty.camera.R.layout.store_layout_alt;
    public static final int STORE_LAYOUT_DEFAULT = sweet.selfie.beauty.camera.R.layout.store_layout_default;
    /**
     * The camel-case constants below turn the file name's underscores into camel case, as
     * activityFreeBackground does for activity_free_background. The snake_case ones keep the file
     * name unchanged.
     */
    public static final int activityFreeBackground = sweet.selfie.beauty.camera.R.layout.activity_free_background;
    public static final int activityShop = sweet.selfie.beauty.camera.R.layout.activity_shop;
    public static final int activityShopDetail = sweet.selfie.beauty.camera.R.layout.activity_shop_detail;
    public static final int colorItem = sweet.selfie.beauty.camera.R.layout.color_item;
    public static final int custom_sticker_layout = sweet.selfie.beauty.camera.R.layout.custom_sticker_layout;
    public static final int fragmentResourceDownload = sweet.selfie.beauty.camera.R.layout.fragment_resource_download;
    public static final int groupPlain = sweet.selfie.beauty.camera.R.layout.group_plain;
    public static final int groupWithCard = sweet.selfie.beauty.camera.R.layout.group_with_card;
    /**
     * group_sticker_layout and group_sticker_layout_1 read two separate layout files.
     */
    public static final int group_sticker_layout = sweet.selfie.beauty.camera.R.layout.group_sticker_layout;
    public static final int group_sticker_layout_1 = sweet.selfie.beauty.camera.R.layout.group_sticker_layout_1;
    public static final int packItem = sweet.selfie.beauty.camera.R.layout.pack_item;
    public static final int posterLayoutAlt = sweet.selfie.beauty.camera.R.layout.poster_layout_alt;
    public static final int posterLayoutDefault = sweet.selfie.beauty.camera.R.layout.poster_layout_default;
    /**
     * This is a layout, while ShopIds.shopLayout is a view id of the same name from R.id. Passing
     * one where the other is expected does not resolve to the intended resource.
     */
    public static final int shopLayout = sweet.selfie.beauty.camera.R.layout.shop_layout;
    public static final int showLayout = sweet.selfie.beauty.camera.R.layout.show_layout;
    public static final int stickerItem = sweet.selfie.beauty.camera.R.layout.sticker_item;
}

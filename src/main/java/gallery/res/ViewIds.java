/*
 * Republishes eleven view ids from the app's resource class as constants: the add, cancel, delete,
 * edit, more, restore, select-all and select buttons, plus a switch, a count text and a title
 * text.
 */
package gallery.res;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    /**
     * Each constant copies the resource class's value under the same name, so a removed resource
     * breaks compilation here.
     */
    public static final int addButton = sweet.selfie.beauty.camera.R.id.addButton;
    public static final int cancelButton = sweet.selfie.beauty.camera.R.id.cancelButton;
    public static final int countText = sweet.selfie.beauty.camera.R.id.countText;
    public static final int deleteButton = sweet.selfie.beauty.camera.R.id.deleteButton;
    public static final int editButton = sweet.selfie.beauty.camera.R.id.editButton;
    public static final int moreButton = sweet.selfie.beauty.camera.R.id.moreButton;
    public static final int restoreButton = sweet.selfie.beauty.camera.R.id.restoreButton;
    public static final int selectAllButton = sweet.selfie.beauty.camera.R.id.selectAllButton;
    public static final int selectButton = sweet.selfie.beauty.camera.R.id.selectButton;
    public static final int switchView = sweet.selfie.beauty.camera.R.id.switchView;
    public static final int titleText = sweet.selfie.beauty.camera.R.id.titleText;
}

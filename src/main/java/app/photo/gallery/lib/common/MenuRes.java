package app.photo.gallery.lib.common;

/** Menus of this part, under the names its code reads. */
public final class MenuRes {

    private MenuRes() {
    }

    public static final int detail_toolbar_menu = sweet.selfie.beauty.camera.R.menu.detail_toolbar_menu;
}

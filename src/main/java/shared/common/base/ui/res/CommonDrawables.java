package shared.common.base.ui.res;

/** Drawables of this part, under the names its code reads. */
public final class CommonDrawables {

    private CommonDrawables() {
    }

    public static final int thumbnailPlaceholder = sweet.selfie.beauty.camera.R.drawable.thumbnail_placeholder;
}

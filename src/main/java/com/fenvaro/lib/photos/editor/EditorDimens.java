/*
 * Collects the dimension resource ids the editor code reads, each copied from the app's R class
 * when this class initialises. Callers use these names, and the Android resource system turns each
 * id into a size for the current screen density. Field names and resource names mostly match;
 * where they differ, the right-hand side names the resource that must exist.
 */
package com.fenvaro.lib.photos.editor;

/** Dimensions of this part, under the names its code reads. */
public final class EditorDimens {

    /**
     * Private and never called, so the class holds only static fields and is never instantiated.
     */
    private EditorDimens() {
    }

    /**
     * Values are ids, not sizes: getDimension gives a float and getDimensionPixelSize an int
     * rounded to whole pixels, so pick by how the caller uses the size.
     */
    public static final int BAR_HEIGHT = sweet.selfie.beauty.camera.R.dimen.BAR_HEIGHT;
    public static final int BORDER_WIDTH = sweet.selfie.beauty.camera.R.dimen.BORDER_WIDTH;
    public static final int CIRCLE_RADIUS = sweet.selfie.beauty.camera.R.dimen.CIRCLE_RADIUS;
    public static final int CORNER_RADIUS = sweet.selfie.beauty.camera.R.dimen.CORNER_RADIUS;
    /**
     * editorBottomHeight and editorTopOffset read the underscored resources editor_bottom_height
     * and editor_top_offset.
     */
    public static final int editorBottomHeight = sweet.selfie.beauty.camera.R.dimen.editor_bottom_height;
    public static final int editorTopOffset = sweet.selfie.beauty.camera.R.dimen.editor_top_offset;
    public static final int G = sweet.selfie.beauty.camera.R.dimen.G;
    public static final int PADDING = sweet.selfie.beauty.camera.R.dimen.PADDING;
    public static final int WHEEL_PADDING = sweet.selfie.beauty.camera.R.dimen.WHEEL_PADDING;
    /**
     * borderWidth and BORDER_WIDTH point to two separate resources, as do corner_radius and
     * CORNER_RADIUS; changing one leaves the other as it was.
     */
    public static final int borderWidth = sweet.selfie.beauty.camera.R.dimen.borderWidth;
    public static final int collageInnerBorder = sweet.selfie.beauty.camera.R.dimen.collageInnerBorder;
    public static final int collageLayerBorder = sweet.selfie.beauty.camera.R.dimen.collageLayerBorder;
    public static final int collageOuterBorder = sweet.selfie.beauty.camera.R.dimen.collageOuterBorder;
    public static final int corner_radius = sweet.selfie.beauty.camera.R.dimen.corner_radius;
    public static final int editorDimension = sweet.selfie.beauty.camera.R.dimen.editorDimension;
    public static final int editorPadding = sweet.selfie.beauty.camera.R.dimen.editorPadding;
    public static final int editor_dash_stroke_width = sweet.selfie.beauty.camera.R.dimen.editor_dash_stroke_width;
    public static final int editor_touch_point_radius = sweet.selfie.beauty.camera.R.dimen.editor_touch_point_radius;
    public static final int filter_thumbnail = sweet.selfie.beauty.camera.R.dimen.filter_thumbnail;
    public static final int handleIconSize = sweet.selfie.beauty.camera.R.dimen.handleIconSize;
    public static final int handleSize = sweet.selfie.beauty.camera.R.dimen.handleSize;
    public static final int layerDimen = sweet.selfie.beauty.camera.R.dimen.layerDimen;
    public static final int lineWidth = sweet.selfie.beauty.camera.R.dimen.lineWidth;
    public static final int mode_panel_translation = sweet.selfie.beauty.camera.R.dimen.mode_panel_translation;
    public static final int paletteSpacing = sweet.selfie.beauty.camera.R.dimen.paletteSpacing;
    public static final int progressSidePadding = sweet.selfie.beauty.camera.R.dimen.progressSidePadding;
    public static final int resourceThumbnailHeight = sweet.selfie.beauty.camera.R.dimen.resourceThumbnailHeight;
    public static final int resourceThumbnailWidth = sweet.selfie.beauty.camera.R.dimen.resourceThumbnailWidth;
    public static final int ringRadius = sweet.selfie.beauty.camera.R.dimen.ringRadius;
    public static final int shape_border_width = sweet.selfie.beauty.camera.R.dimen.shape_border_width;
    /**
     * thumbnailCorner and thumbnailCornerRadius are likewise distinct resources despite the close
     * names.
     */
    public static final int thumbnailCorner = sweet.selfie.beauty.camera.R.dimen.thumbnailCorner;
    public static final int thumbnailCornerRadius = sweet.selfie.beauty.camera.R.dimen.thumbnailCornerRadius;
    /**
     * thumbnailHeight and thumbnailWidth are a separate pair from resourceThumbnailHeight and
     * resourceThumbnailWidth above, so a size change to one pair does not reach the other.
     */
    public static final int thumbnailHeight = sweet.selfie.beauty.camera.R.dimen.thumbnailHeight;
    public static final int thumbnailWidth = sweet.selfie.beauty.camera.R.dimen.thumbnailWidth;
    public static final int tickRadius = sweet.selfie.beauty.camera.R.dimen.tickRadius;
    public static final int touchRadius = sweet.selfie.beauty.camera.R.dimen.touchRadius;
    public static final int zoomOffset = sweet.selfie.beauty.camera.R.dimen.zoomOffset;
}

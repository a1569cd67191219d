/*
 * Gives the string resource ids that name each kind of layer, copied from the app's generated R
 * class. The fields are int ids, not text, so showing a name needs a lookup such as
 * Context.getString.
 */
package com.fenvaro.lib.photos.editor;

/** Names of layer kinds in the layer list, under the names its code reads. */
public final class LayerTypes {

    private LayerTypes() {
    }

    /**
     * The values are resource ids assigned by the build, so they can change between builds and are
     * not fit to be stored.
     */
    public static final int BACKGROUND = sweet.selfie.beauty.camera.R.string.layer_background;
    public static final int BRUSH = sweet.selfie.beauty.camera.R.string.layer_brush;
    public static final int FREE_BACKGROUND = sweet.selfie.beauty.camera.R.string.layer_free_background;
    public static final int POSTER = sweet.selfie.beauty.camera.R.string.layer_poster;
    public static final int POSTER_TEXT = sweet.selfie.beauty.camera.R.string.layer_poster_text;
    public static final int SPLICING = sweet.selfie.beauty.camera.R.string.layer_splicing;
    public static final int SPLICING_BACKGROUND = sweet.selfie.beauty.camera.R.string.layer_splicing_background;
    public static final int SPLICING_COVER = sweet.selfie.beauty.camera.R.string.layer_splicing_cover;
    public static final int FREE_EFFECT_SPLICING = sweet.selfie.beauty.camera.R.string.layer_free_effect_splicing;
}

package com.fenvaro.lib.photos.editor;

/** Names of layer kinds in the layer list, under the names its code reads. */
public final class LayerTypes {

    private LayerTypes() {
    }

    public static final int FREE_EFFECT_SPLICING = sweet.selfie.beauty.camera.R.string.layer_free_effect_splicing;
}

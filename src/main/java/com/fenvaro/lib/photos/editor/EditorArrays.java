package com.fenvaro.lib.photos.editor;

/** Arrays of this part, under the names its code reads. */
public final class EditorArrays {

    private EditorArrays() {
    }

    public static final int cutout_shape_paths = sweet.selfie.beauty.camera.R.array.cutout_shape_paths;
}

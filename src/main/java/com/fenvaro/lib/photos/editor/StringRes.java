package com.fenvaro.lib.photos.editor;

/** Strings of this part, under the names its code reads. */
public final class StringRes {

    private StringRes() {
    }

    public static final int downloadTipContent = sweet.selfie.beauty.camera.R.string.downloadTipContent;
}

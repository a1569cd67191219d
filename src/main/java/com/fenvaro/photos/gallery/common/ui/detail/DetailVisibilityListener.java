/*
 * Two-method callback, one hook invoked on show and one on hide.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

public interface DetailVisibilityListener {
    void onShow();

    void onHide();
}

/*
 * Single callback; ConfigDownloadManager implements it to queue the remote poster config.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

public interface OnPosterParsedListener {

    void onPosterConfigReady();
}

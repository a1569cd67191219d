/*
 * Single callback AppStickerParserTask fires when done; ConfigDownloadManager then queues the
 * remote sticker config.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

public interface OnStickerParsedListener {

    void onStickerConfigReady();
}

/*
 * Single callback AppSplicingParserTask fires after its pass, whether or not it succeeded.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

public interface OnSplicingParsedListener {

    void onSplicingConfigReady();
}

package com.fenvaro.photos.imagefilters;

/**
 * The registry builds one and registers it nowhere, so nothing else is called on it.
 */
class SeparableBilateralFilter {
}

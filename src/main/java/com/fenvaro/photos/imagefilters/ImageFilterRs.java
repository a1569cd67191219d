package com.fenvaro.photos.imagefilters;

import com.fenvaro.photos.imagefilters.render.Host;

/**
 * The registry builds one and registers it nowhere, so nothing else is called on it.
 */
class ImageFilterRs {
    ImageFilterRs(Host host) {
    }
}

/*
 * Abstract, deprecated MediaItem base that always passes 0 to the parent constructor.
 */
package com.fenvaro.lib.cgallery.datas.deprecate;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

@Deprecated
abstract class LocalMediaItem extends MediaItem {

    protected LocalMediaItem() {
        super(0);
    }
}

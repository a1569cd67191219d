package com.fenvaro.photos.imageprocs.listener;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

/**
 * A part of an edit (a layer or one of its elements) that is written into the saved edit and is
 * told when the edit starts showing it.
 */
public interface Listener<T> extends JsonSerializable<T> {
    default void onStart2() {
    }
}

package com.fenvaro.photos.imageprocs.items;

/**
 * An entry of a resource list offered in the editor (a background, a sticker, ...); T is what
 * loading it gives.
 */
public interface Item<T> {
}

package com.fenvaro.photos.gallery.common.ui.detail

/**
 * The detail viewer in an opaque window, for callers with no screen of their own below it.
 */
class OpaqueDetailActivity : GalleryDetailActivity()

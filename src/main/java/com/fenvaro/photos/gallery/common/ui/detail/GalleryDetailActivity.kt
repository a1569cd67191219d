package com.fenvaro.photos.gallery.common.ui.detail

import android.os.Bundle
import app.orientation.BaseGalleryActivity

/**
 * Hosts the detail viewer. The media Uri comes as the intent data and the options in the "args"
 * bundle (see CGallery); both are handed to GalleryDetailFragment. The window is translucent, so
 * a drag to dismiss shows the screen below; OpaqueDetailActivity is the same screen without that.
 */
open class GalleryDetailActivity : BaseGalleryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, GalleryDetailFragment.newInstance(intent.data, intent.getBundleExtra("args")))
                .commit()
        }
    }
}

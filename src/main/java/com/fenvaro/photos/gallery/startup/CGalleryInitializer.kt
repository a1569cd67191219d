/*
 * Initializes the CGallery singleton at app startup through androidx.startup, but only when
 * storage permissions are granted; the same instance is returned either way, and no other
 * initializers must run first.
 */
package com.fenvaro.photos.gallery.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import gallery.facade.CGallery
import app.util.StoragePermissionHelper

class CGalleryInitializer : Initializer<CGallery> {
    override fun create(context: Context): CGallery {
        if (StoragePermissionHelper.INSTANCE.hasStoragePermissions(context)) {
            CGallery.getInstance().init(context.applicationContext as Application)
        }
        return CGallery.getInstance()
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf()
    }
}

/*
 * Click listener whose onClick ignores every click it receives.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.view.View

internal object NoOpClickListener: View.OnClickListener {
    override fun onClick(view: View?) {
        // No-op.
    }
}

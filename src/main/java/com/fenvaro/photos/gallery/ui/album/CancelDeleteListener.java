/*
 * Click handler for the cancel button of the recycle bin's delete dialog; it only dismisses the
 * dialog it was built with.
 */
package com.fenvaro.photos.gallery.ui.album;

import android.view.View;

import com.fenvaro.photos.gallery.common.widget.CenteredDialog;

   final class CancelDeleteListener implements View.OnClickListener {

    CancelDeleteListener(CenteredDialog dialog) {
    this.dialog = dialog;
  }

   final CenteredDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

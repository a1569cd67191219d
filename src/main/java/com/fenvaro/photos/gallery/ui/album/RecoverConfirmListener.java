/*
 * Confirm handler of the recover dialog. It dismisses the dialog and shows the recovering message
 * in the fragment's dialog title. It reads the selection at click time through
 * getSelectedMediaItems and hands it to restoreFromRecyclerBin.
 */
package com.fenvaro.photos.gallery.ui.album;

import android.view.View;

import app.res.R;

import com.fenvaro.photos.gallery.common.widget.CenteredDialog;

 final class RecoverConfirmListener implements View.OnClickListener {
   final CenteredDialog dialog;
   final RecycleBinFragment fragment;

  RecoverConfirmListener(CenteredDialog dialog, RecycleBinFragment fragment) {
    this.dialog = dialog;
    this.fragment = fragment;
  }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        RecycleBinFragment.dialogTitleOf(this.fragment).setText(this.fragment.getString(R.string.cgallery_tips_recovering));
        RecycleBinFragment.mediaViewModelOf(this.fragment).restoreFromRecyclerBin(this.fragment.getSelectedMediaItems());
    }
}

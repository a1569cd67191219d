/*
 * Confirm handler of the delete dialog. It dismisses the dialog and switches the fragment's dialog
 * title to the deleting message. It then passes to dropMedia the item list captured when the
 * dialog was opened, not the selection at click time.
 */
package com.fenvaro.photos.gallery.ui.album;

import android.view.View;

import app.res.R;

import com.fenvaro.photos.gallery.common.widget.CenteredDialog;

import java.util.List;

 final class DeleteConfirmListener implements View.OnClickListener {

  DeleteConfirmListener( CenteredDialog dialog,  List items,  RecycleBinFragment fragment) {
    this.dialog = dialog;
    this.items = items;
    this.fragment = fragment;
  }
  final CenteredDialog dialog;

  final List items;

  final RecycleBinFragment fragment;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        RecycleBinFragment.dialogTitleOf(this.fragment).setText(this.fragment.getString(R.string.cgallery_tips_deleting));
        RecycleBinFragment.mediaViewModelOf(this.fragment).dropMedia(this.items);
    }
}

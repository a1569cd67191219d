/*
 * Deferred task posted by restoreSelectState; it enables both recycle-bin buttons when the saved
 * selection count is non-zero and disables them when it is zero.
 */
package com.fenvaro.photos.gallery.ui.album;

 final class SetButtonsEnabledTask implements Runnable {

   SetButtonsEnabledTask(int selectCount, RecycleBinFragment fragment) {
    this.selectCount = selectCount;
    this.fragment = fragment;
  }

    final int selectCount;
    final RecycleBinFragment fragment;

    @Override
    public final void run() {
        RecycleBinFragment.deleteButtonOf(fragment).setEnabled(selectCount != 0);
        RecycleBinFragment.recoverButtonOf(fragment).setEnabled(selectCount != 0);
    }
}

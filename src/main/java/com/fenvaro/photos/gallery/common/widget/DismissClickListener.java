/*
 * Click listener that dismisses the CenteredDialog passed in at construction; BottomControlBar
 * attaches it to its confirmation dialog's cancel button.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final CenteredDialog dialog;

    DismissClickListener(CenteredDialog centeredDialog) {
        this.dialog = centeredDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

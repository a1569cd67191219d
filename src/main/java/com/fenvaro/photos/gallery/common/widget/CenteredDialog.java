package com.fenvaro.photos.gallery.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Window;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog that is centered and full-width outside landscape.
 */
public final class CenteredDialog extends Dialog {
    @Override
    protected void onStart() {
        super.onStart();
        Context context = this.getContext();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int orientation = configuration.orientation;
        // Outside landscape, center the dialog and stretch it to the full width.
        if (orientation != 2) {
            Window window = this.getWindow();
            if (window != null) {
                // 17 is Gravity.CENTER.
                window.setGravity(17);
            }

            window = this.getWindow();
            if (window != null) {
                // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                window.setLayout(-1, -2);
            }
        }

    }

    public CenteredDialog(@NotNull Context context, int themeResID) {
        super(context, themeResID);
    }
}

/*
 * A dialog that, each time it starts in any orientation other than landscape, centers its window
 * and makes it full width while its height wraps the content; in landscape the window keeps the
 * gravity and size its theme gave it.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import org.jetbrains.annotations.NotNull;

public final class CenteredDialog extends Dialog {
    @Override
    protected void onStart() {
        // The base start runs first so the window exists before its gravity and layout are
        // changed.
        super.onStart();
        Context context = this.getContext();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int orientation = configuration.orientation;
        // Outside landscape, center the dialog and stretch it to the full width.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Window window = this.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }

            window = this.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    public CenteredDialog(@NotNull Context context, int themeResID) {
        super(context, themeResID);
    }
}

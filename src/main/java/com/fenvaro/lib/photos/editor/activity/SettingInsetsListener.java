/*
 * Forwards each window-insets dispatch for a view to EditorSettingActivity.onWindowInsets, then
 * returns the same insets unchanged so they are not consumed here.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.view.View;
import android.view.WindowInsets;

public final class SettingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final EditorSettingActivity activity;

    public SettingInsetsListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        activity.onWindowInsets(view, windowInsets);
        return windowInsets;
    }
}

/*
 * Holds the app's theme choice as -1 for follow-system, 0 for light and 1 for dark, and answers
 * whether the UI is dark. The single instance is created through factory.getOrCreate, which loads
 * the choice from AppPreferences once and refreshes a weak context reference on every call.
 * isNightMode combines the stored choice with the context's current night configuration.
 * applyNightMode switches AppCompat's default night mode, records the new choice and persists it
 * through the preferences.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import app.prefs.AppPreferences;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class ThemeManager {
    @NotNull
    public static final ThemeManagerFactory factory = new ThemeManagerFactory();
    private static ThemeManager instance;

    /**
     * Held weakly, so an activity passed to getOrCreate is not kept alive by the singleton. When
     * it has been collected, the system night state reads as 0.
     */
    private WeakReference<Context> contextRef;

    private AppPreferences listener;
    private int nightMode;

    public final boolean isNightMode() {
        boolean isDark = false;
        int configRes;
        final WeakReference<Context> contextRef = this.contextRef;
        Context context;

        // With no live context, configRes stays 0, so follow-system mode reports light.
        if (contextRef == null || (context = contextRef.get()) == null) {
            configRes = 0;
        } else {
            final Resources resources = context.getResources();
            configRes = (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
        int nightMode = this.nightMode;
        // For example, stored -1 with a configuration of UI_MODE_NIGHT_YES gives true, and stored
        // 0 always gives false.
        if (nightMode == 1 || (nightMode == -1 && configRes == Configuration.UI_MODE_NIGHT_YES)) {
            isDark = true;
        }

        return isDark;
    }
    
    public final boolean applyNightMode(final int n) {
        final WeakReference<Context> contextRef = this.contextRef;
        boolean changed = false;
        Context context;
        int uiMode;

        if (contextRef == null || (context = contextRef.get()) == null) {
            uiMode = 0;
        } else {
            final Resources resources = context.getResources();
            uiMode = resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        int nightMode = this.nightMode;
        boolean result = true;
        // Asking for the current value returns true without touching AppCompat or the preferences.
        if (nightMode != n) {
            // changed stays false only when the old choice was dark but the configuration is not
            // night, or the old choice was light but it is night. For example, going from 1 to 0
            // while the configuration is UI_MODE_NIGHT_NO returns false.
            if ((nightMode != 1 || uiMode != Configuration.UI_MODE_NIGHT_NO)
                    && (nightMode != 0 || uiMode != Configuration.UI_MODE_NIGHT_YES)) {
                changed = true;
            }

            // Stored theme (-1 system, 0 light, 1 dark) mapped to AppCompat night modes.
            switch(n) {
                case -1: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
                }
                case 0: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                }
                case 1: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                }
            }
            // A value outside -1, 0 and 1 skips the switch but is still stored and persisted.
            this.nightMode = n;
            final AppPreferences listener = this.listener;
            if (listener != null) {
                listener.setTheme(n);
            }
            result = changed;
        }
        return result;
    }
    
    public static final class ThemeManagerFactory {
        private ThemeManagerFactory() {}
        
        @NotNull
        public final ThemeManager getOrCreate(@NotNull final Context context) {
            if (ThemeManager.instance == null) {
                final ThemeManager themeManager = new ThemeManager();
                themeManager.listener = AppPreferences.Companion.getInstance(context);
                // The theme is read from preferences only on first creation. Later calls keep the
                // in-memory value that applyNightMode maintains.
                themeManager.nightMode = themeManager.listener.getTheme();
                themeManager.contextRef = new WeakReference<Context>(context);
                ThemeManager.instance = themeManager;
            }
            else {
                // An existing instance only gets its context reference replaced, so isNightMode
                // reflects the most recently supplied context.
                final ThemeManager themeManager = ThemeManager.instance;
                themeManager.contextRef = new WeakReference<Context>(context);
            }
            return ThemeManager.instance;
        }
    }
}

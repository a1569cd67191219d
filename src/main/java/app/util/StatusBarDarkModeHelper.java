/*
 * Adjusts status-bar icon colouring through vendor-specific window fields that are looked up by
 * reflection. setStatusBarDarkMode runs both the MIUI variant and the Meizu variant with
 * isDarkMode false. Each variant swallows every exception, so on devices without these classes or
 * fields the call does nothing. No state is kept between calls.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarDarkModeHelper {
    @TargetApi(value = 23)
    public static void setStatusBarDarkMode(Activity activity) {
        // Both variants are always attempted because each one simply fails silently where its
        // vendor fields are absent.
        StatusBarDarkModeHelper.setMiuiDarkIcons(activity, false);
        StatusBarDarkModeHelper.setMeizuDarkIcons(activity, false);
    }

    private static void setMiuiDarkIcons(Activity activity, boolean isDarkMode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> wndClz = window.getClass();
            try {
                int DARK_MODE_FLAG;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag value is read at run time rather than hard-coded, because it exists
                // only on builds that define this class.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = wndClz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (isDarkMode) {
                    DARK_MODE_FLAG = darkModeFlag;
                } else {
                    DARK_MODE_FLAG = 0;
                }
                // With isDarkMode false the first argument is 0. The second argument is always the
                // flag read from the field.
                extraFlagField.invoke((Object)window, DARK_MODE_FLAG, darkModeFlag);
            } catch (Exception e) {
            }
        }
    }

    private static void setMeizuDarkIcons(Activity activity, boolean isDarkMode) {
        try {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the constant as a static field. meizuFlags is an instance field
            // of the window's current attributes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(layoutParams);
            if (isDarkMode) {
                value |= bit;
            } else {
                // bit ^ -1 equals ~bit, so this clears only that bit. For example, bit 4 and value
                // 5 give 1.
                value &= bit ^ -1;
            }
            meizuFlags.setInt(layoutParams, value);
            // The attributes are written back because changing the copied LayoutParams alone does
            // not update the window.
            activity.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }
}

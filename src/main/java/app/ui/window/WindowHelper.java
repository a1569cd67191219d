/*
 * Runs fragment transactions in an activity with one shared set of custom animations. It also sets
 * up the window so content lays out behind the status and navigation bars, while the bars get a
 * color and light or dark icons. The fragment methods build a transaction and commit it, which
 * only schedules it on the activity's fragment manager. The two immerseNavigationBar overloads
 * read the decor view's current system UI visibility, add bits to it and write it back, then color
 * both bars where the platform supports it.
 */
package app.ui.window;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.AnimationIds;
import app.res.ResourceIds;
import app.storage.util.StoragePaths;
import app.util.StatusBarDarkModeHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WindowHelper
{

    public static final void addFragmentInActivity(@NotNull AppCompatActivity activity,
            @NotNull Fragment fragment, int container,
            @Nullable String tag, boolean addToBackStack) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The animations must be set before add or replace to apply to that operation; the pop
        // animations play when this entry is popped from the back stack.
        transaction.setCustomAnimations(AnimationIds.enterAnim,
                AnimationIds.exitAnim,
                AnimationIds.popEnterAnim,
                AnimationIds.popExitAnim);
        transaction.add(container, fragment, tag);
        if (addToBackStack) {
            // The entry has no name, so popping by name cannot target it.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Replaces what the container shows with the fragment, with the same animations as
     * addFragmentInActivity and no back stack entry.
     */
    public static final void replaceFragmentInActivity(@NotNull AppCompatActivity activity,
            @NotNull Fragment fragment, int container, @Nullable String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimationIds.enterAnim,
                AnimationIds.exitAnim,
                AnimationIds.popEnterAnim,
                AnimationIds.popExitAnim);
        transaction.replace(container, fragment, tag);
        transaction.commit();
    }

    // Default-argument bridge: bit 8 of the mask means addToBackStack was omitted and defaults to true
    public static void addFragmentInActivity(AppCompatActivity activity, Fragment fragment, int container, String tag, boolean addToBackStack, int mask, Object marker) {
        // Only the (mask & 8) test is read; when it is set, the passed addToBackStack value is
        // replaced by true before delegating.
        if ((mask & 8) != 0) {
            addToBackStack = true;
        }
        addFragmentInActivity(activity, fragment, container, tag, addToBackStack);
    }


    public static final void immerseNavigationBar(@NotNull AppCompatActivity activity, int color, boolean isDarkMode) {
        // Clears fullscreen so the status bar shows, and clears translucent navigation so the
        // navigation bar color set below is not replaced by a translucent bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Window decorWindow = activity.getWindow();
        View decorView = decorWindow.getDecorView();
        // Bits are only added to the current value, never cleared, so a light-bar bit already set
        // stays even when isDarkMode is true.
        int visibility = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23 && !isDarkMode) {
            // light status bar
            visibility |= 0x00002000;
            if (Build.VERSION.SDK_INT >= 26) {
                // light navigation bar
                visibility |= 0x00000010;
            }
        }
        // layout fullscreen, layout hide navigation, layout stable
        visibility |= 0x00000400 | 0x00000200 | 0x00000100;
        decorView.setSystemUiVisibility(visibility);

        // Bar colors only apply with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. color is a color
        // resource id resolved with ContextCompat.getColor, and both bars get the same one.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = activity.getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(activity, color));
            Window statusWindow = activity.getWindow();
            statusWindow.setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }

    public static final void immerseNavigationBar(@NotNull AppCompatActivity activity, boolean isDarkMode) {
        int flags;

        Window window = activity.getWindow();

        window.setSoftInputMode(0x20);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Window decorWindow = activity.getWindow();
        View decorView = decorWindow.getDecorView();

        int visibility = decorView.getSystemUiVisibility();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 23 there is no light status bar bit, so StatusBarDarkModeHelper handles the
        // status bar and the visibility is kept unchanged apart from the layout bits added below.
        if (sdkVersion < 23) {
            StatusBarDarkModeHelper.setStatusBarDarkMode(activity);
            flags = visibility;
        }
        else {
            if (isDarkMode) {
                flags = visibility;
            }
            else {
                // light status bar
                flags = visibility | 0x00002000;
                // The navigation bar bit is also added below API 26 when
                // StoragePaths.isScopedStorage() returns true.
                if (StoragePaths.isScopedStorage() || sdkVersion >= 26) {
                    // light navigation bar
                    flags |= 0x00000010;
                }
            }
        }

        // layout fullscreen, layout hide navigation, layout stable
        flags |= 0x00000400 | 0x00000200 | 0x00000100;

        // From API 28 the window may lay out into the display cutout on short edges; setAttributes
        // applies the changed params to the window.
        if (sdkVersion >= 28) {
            Window attrWindow = activity.getWindow();
            WindowManager.LayoutParams layoutParams = attrWindow.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            Window targetWindow = activity.getWindow();
            targetWindow.setAttributes(layoutParams);
        }

        decorView.setSystemUiVisibility(flags);

        // Before API 21 bar colors cannot be set, so the status bar is made translucent instead.
        // Otherwise the color is darkBarColor or lightBarColor, chosen by isDarkMode.
        if (sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setNavigationBarColor(ContextCompat.getColor(activity, isDarkMode ? ResourceIds.darkBarColor : ResourceIds.lightBarColor));
            window.setStatusBarColor(ContextCompat.getColor(activity, isDarkMode ? ResourceIds.darkBarColor : ResourceIds.lightBarColor));
        }
        else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

}

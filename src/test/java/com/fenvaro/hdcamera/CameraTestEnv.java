package com.fenvaro.hdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.hdcamera.activity.ShowAndEditorActivity;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.ui.util.ClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.gallery.GalleryTestEnv;

/**
 * Test helper: a device with the camera's permissions and one photo in its camera folder, the
 * camera's process-wide singletons cleared (Robolectric keeps statics between tests), and the
 * app's screens opened the way the app or another app opens them.
 */
public final class CameraTestEnv {
    private CameraTestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Prepares the device and returns its photo. */
    public static Uri device() {
        GalleryTestEnv.INSTANCE.device();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        clear(CameraPreferences.class, "instance", null);
        clear(EffectDatabase.class, "instance", null);
        clear(EffectDownloader.class, "instance", null);
        clear(ClickUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        SelectedEffect.getInstance().setCurrentEffect(null);
        // the singletons belong to this test's app, even for work the last test left running
        CameraPreferences.getInstance(app());
        EffectDatabase.getInstance(app());
        return GalleryTestEnv.INSTANCE.add(GalleryTestEnv.INSTANCE.jpeg(
                new File(GalleryTestEnv.INSTANCE.getCamera(), "a.jpg"), 0, 0), GalleryTestEnv.T0);
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The home screen, after the manifest's initializers, as the app's process starts it. */
    public static MainActivity home() {
        GalleryTestEnv.INSTANCE.startup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen that answers another app's EDIT intent for the media. */
    public static ShowAndEditorActivity edit(Uri media, String type) {
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(media, type);
        ResolveInfo screen = app().getPackageManager().resolveActivity(edit, 0);
        edit.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
        return Robolectric.buildActivity(ShowAndEditorActivity.class, edit).setup().get();
    }

    /** The effect database's answer, asked off the main thread as Room wants. */
    public static <T> T query(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started, waiting for work it does off the main thread. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        GalleryTestEnv.INSTANCE.waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}

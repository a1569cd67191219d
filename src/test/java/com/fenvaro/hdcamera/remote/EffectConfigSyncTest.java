/*
 * A Robolectric test of what a start of MainActivity does when the stored effect-config version
 * differs from the server's. It waits for a first sync to store "1.0.0" and 5, places an empty
 * bunny.bundle file, and overwrites the stored version. It then starts another MainActivity. That
 * start must delete the file, store "1.0.0" again, and bring back the effect rows with bunny not
 * marked existing.
 */
package com.fenvaro.hdcamera.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.hdcamera.remote.entity.EffectDao;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.gallery.GalleryTestEnv;
import remote.RemoteTestEnv;

/** The version rule of the server's effect config, as the app's starts meet it. */
@RunWith(RobolectricTestRunner.class)
public class EffectConfigSyncTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void aChangedConfigVersionReplacesTheEffectsAndDeletesTheirFiles() throws Exception {
        CameraTestEnv.device();
        RemoteTestEnv.start();
        CameraTestEnv.home();
        CameraPreferences prefs = CameraPreferences.getInstance(CameraTestEnv.app());
        GalleryTestEnv.INSTANCE.waitFor(() -> "1.0.0".equals(prefs.getString("EffectsXmlVersion", null))
                && prefs.getInt("EffectsXmlNumber", 0) == 5);
        File bunny = new File(CameraTestEnv.app().getFilesDir(), "effect/normal/bunny.bundle");
        bunny.getParentFile().mkdirs();
        // createNewFile makes an empty file, so the next start has a downloaded bundle on disk to
        // delete.
        bunny.createNewFile();

        // the app last synced another version of the server's config; the next start meets this one
        prefs.putString("EffectsXmlVersion", "1.2.5");
        // Building with no intent and calling setup() runs a full start of the home screen, as a
        // new launch would.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are polled together, because deleting the file and storing the version
        // happen in the background.
        GalleryTestEnv.INSTANCE.waitFor(() -> !bunny.exists()
                && "1.0.0".equals(prefs.getString("EffectsXmlVersion", null)));
        EffectDao dao = EffectDatabase.getInstance(CameraTestEnv.app()).getEffectDao();
        // Each lookup returns null until the replaced rows are inserted again, so the test waits
        // for both names.
        GalleryTestEnv.INSTANCE.waitFor(() -> CameraTestEnv.query(() -> dao.getEffectByName("red_glasses.bundle")) != null
                && CameraTestEnv.query(() -> dao.getEffectByName("bunny.bundle")) != null);
        // The row for bunny is back, but because its file was deleted it is not marked existing.
        assertFalse(CameraTestEnv.query(() -> dao.getEffectByName("bunny.bundle").isExist()));
    }
}

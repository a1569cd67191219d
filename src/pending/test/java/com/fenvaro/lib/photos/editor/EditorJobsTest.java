package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.LayoutType;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.photos.imageprocs.ProcessingService;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorJobsTest {

    static Uri image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts the editor the way the app does, through EditorConfig's builder, and returns it. */
    static ActivityController<PhotoEditorActivity> open(ArrayList<Uri> uris, String type) {
        // The system binds the local service for the editor, as Android would.
        Application app = RuntimeEnvironment.getApplication();
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(new Intent(app, ProcessingService.class)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorConfig.Builder builder = new EditorConfig.Builder(host);
        builder.setImageUris(uris);
        if (type != null) builder.setEditorType(type);
        builder.build().start();
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<PhotoEditorActivity> c = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        settle();
        return c;
    }

    /** Lets the background work (image loading, rendering) finish and its results reach the screen. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ArrayList<Uri> images(int count) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < count; i++) {
            uris.add(image("photo" + i + ".png", colors[i % colors.length]));
        }
        return uris;
    }

    @Test
    public void opensOneImage() throws Exception {
        PhotoEditorActivity editor = open(images(1), null).get();
        assertEquals(LayoutType.Single, editor.getLayoutType());
        SingleImageView single = (SingleImageView) editor.getImageList();
        assertEquals(Color.RED, single.getBitmap().getPixel(10, 10));
    }

    @Test
    public void opensCollageFreePosterAndSplicing() throws Exception {
        ArrayList<Uri> uris = images(2);
        Object[][] modes = {{null, LayoutType.Collage, CollageLayer.class}, {"Free", LayoutType.Free, FreeEffectSplicingLayer.class},
                {"Poster", LayoutType.Poster, PosterLayer2.class}, {"Splicing", LayoutType.Splicing, SplicingLayer.class}};
        for (Object[] mode : modes) {
            PhotoEditorActivity editor = open(uris, (String) mode[0]).get();
            assertEquals(mode[1], editor.getLayoutType());
            ImageListProvider layer = editor.getImageList();
            assertEquals(mode[2], layer.getClass());
            assertEquals(uris, layer.getUris());
        }
    }

    @Test
    public void categoryBarOpensEachPanel() throws Exception {
        PhotoEditorActivity editor = open(images(1), null).get();
        RecyclerView bar = editor.findViewById(EditorIds.category_main_recycler_view);
        int count = bar.getAdapter().getItemCount();
        assertTrue(count > 5);
        for (int i = 0; i < count; i++) {
            bar.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = bar.findViewHolderForAdapterPosition(i);
            holder.itemView.performClick();
            settle();
            Fragment shown = null;
            for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (f.isAdded() && !(f instanceof CategoryMainFragment)) shown = f;
            }
            assertNotNull("category " + i + " opened no panel", shown);
            editor.onBackPressed();
            settle();
        }
    }
}

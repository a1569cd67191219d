package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import app.gallery.GalleryTestEnv;

/** The category bar job: in each mode, every category of the bar opens its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryBarTest {

    // per mode (editor type, image count), the panel each category opens, in the bar's order;
    // "-" is not tapped here: the cut-out panel (CutoutPanelTest), and the image pickers of the
    // collage and free modes, which open the gallery picker through the camera host's navigator when
    // the editor is opened from the home screen (HostCallbacksTest)
    static final Object[][] BARS = {
            {null, 1, "FilterFragment2 FilterFragment keyboard BackgroundFragment CropFilterFragment FilterAdjustFragment "
                    + "BackgroundFragment2 - BorderSettingsFragment BlurFragment SkinBeautyFragment WhiteBalanceFragment VignetteFragment"},
            {null, 2, "CollageLayoutFragment BorderSettingsFragment - FilterFragment2 FilterFragment RatioFragment "
                    + "BackgroundFragment CropFilterFragment FilterAdjustFragment"},
            {"Free", 2, "LayoutListFragment - FilterFragment2 FilterFragment BackgroundFragment CropFilterFragment FilterAdjustFragment"},
            {"Poster", 2, "PosterFragment FilterFragment2 FilterFragment"},
            {"Splicing", 2, "SplicingFragment FilterFragment2 FilterFragment BackgroundFragment FilterAdjustFragment"},
    };

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void categoryBarOpensEachPanel() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (Object[] mode : BARS) {
                PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images((Integer) mode[1]), (String) mode[0]).get();
                InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
                String[] expected = ((String) mode[2]).split(" ");
                RecyclerView bar = editor.findViewById(EditorIds.category_main_recycler_view);
                assertEquals(expected.length, bar.getAdapter().getItemCount());
                List<String> opened = new ArrayList<>();
                for (int i = 0; i < expected.length; i++) {
                    if (expected[i].equals("-")) {
                        opened.add("-");
                        continue;
                    }
                    View row = EditorToolsJobsTest.tapRow(editor, i);
                    Fragment panel = EditorToolsJobsTest.shownPanel(editor);
                    if (shadowOf(keyboard).isSoftInputVisible()) {
                        // the text tool types into the caption bar over the keyboard
                        opened.add("keyboard");
                        editor.findViewById(EditorIds.textCancel).performClick();
                    } else {
                        opened.add(panel == null ? "nothing" : panel.getClass().getSimpleName());
                        // a marked category closes its panel when tapped again, the others by back
                        if (row.isSelected()) row.performClick();
                        else editor.onBackPressed();
                    }
                    EditorToolsJobsTest.settle();
                }
                assertEquals(String.join(" ", expected), String.join(" ", opened));
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}

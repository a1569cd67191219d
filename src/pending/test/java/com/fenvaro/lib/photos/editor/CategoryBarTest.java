package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The category bar job. It waits here until every panel the bar opens runs (see README: the
 * filter-style panel's label colours, the crop, blur-background and cut-out panels' layouts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryBarTest {

    @Test
    public void categoryBarOpensEachPanel() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(1), null).get();
        RecyclerView bar = editor.findViewById(EditorIds.category_main_recycler_view);
        int count = bar.getAdapter().getItemCount();
        assertTrue(count > 5);
        for (int i = 0; i < count; i++) {
            bar.scrollToPosition(i);
            EditorJobsTest.settle();
            RecyclerView.ViewHolder holder = bar.findViewHolderForAdapterPosition(i);
            holder.itemView.performClick();
            EditorJobsTest.settle();
            Fragment shown = null;
            for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (f.isAdded() && !(f instanceof CategoryMainFragment) && f.getClass().getName().startsWith("com.fenvaro")) shown = f;
            }
            assertNotNull("category " + i + " opened no panel", shown);
            editor.onBackPressed();
            EditorJobsTest.settle();
        }
    }

}

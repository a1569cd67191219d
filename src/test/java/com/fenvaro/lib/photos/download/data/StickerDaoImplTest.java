/*
 * Exercises the download store through Room in two ways: an in-memory DownLoadDatabase for a plain
 * DAO round trip, and DownloadDatabaseHolder's shared database for a store left with a higher
 * schema version and for AppFreeParserTask's sync of a bundled free background. The holder's
 * private static instance is cleared by reflection so getInstance opens the database afresh. DAO
 * calls on the holder's database run on a single-thread executor and are awaited with get(); the
 * in-memory build allows main-thread queries instead.
 */
package com.fenvaro.lib.photos.download.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import app.item.CounterItem;
import app.item.ExtraItem;
import app.item.TimedItem;

import com.fenvaro.lib.photos.editor.EditorContentTest;
import com.fenvaro.lib.photos.stickershop.prepare.AppFreeParserTask;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The download store keeps sticker groups and stickers in the tables DownLoadDatabase_Impl creates:
 * what is written comes back field by field, stickers are listed by group in position order, and
 * deleted rows are gone. The assets' config sync writes a new version of a stored item in place.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDaoImplTest {

    @Test
    public void storesGroupsAndStickers() {
        // Room rejects DAO calls on the main thread unless this is allowed, and this throwaway
        // store is queried directly from the test thread.
        DownLoadDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DownLoadDatabase.class)
                .allowMainThreadQueries().build();
        DownloadDao dao = db.getDownloadDao();

        ExtraItem group = new ExtraItem(7, "sticker", "cats");
        group.setEnName("store/cats.png");
        group.setEnabled(true);
        group.setPosition(3);
        dao.insertTasks(Collections.singletonList(group));

        TimedItem second = new TimedItem(2, "sticker", "b.png");
        second.setGroupName("cats");
        second.setPosition(2);
        second.setSvg(true);
        TimedItem first = new TimedItem(1, "sticker", "a.png");
        first.setGroupName("cats");
        first.setPosition(1);
        first.setDownloadPath("https://host.example/a.png");
        // The stickers go in out of order (position 2 first), so a listing whose first row has id
        // 1 and whose second is the SVG one shows ordering by position, not by insertion.
        dao.insertPhotos(Arrays.asList(second, first));

        ExtraItem read = dao.getTaskByKey("cats");
        assertEquals("store/cats.png", read.getEnName());
        assertTrue(read.isEnabled());
        assertEquals(3, read.getPosition());
        assertEquals("cats", read.getFileName());

        List<TimedItem> stickers = dao.getPhotosByKey("cats");
        assertEquals(2, stickers.size());
        assertEquals(1, stickers.get(0).getId());
        assertTrue(stickers.get(1).isSvg());
        // A sticker can also be looked up by its download path.
        assertEquals(1, dao.getPhotoByKey("https://host.example/a.png").getId());

        dao.deletePhotos(Collections.singletonList(first));
        assertNull(dao.getPhotoById(1));
        assertEquals(1, dao.getPhotosByKey("cats").size());
        db.close();
    }

    @Test
    public void aStoreLeftByALaterVersionIsRebuiltInsteadOfFailingTheStart() throws Exception {
        // a later version of the app left its store behind; this one has no migration down from it
        SQLiteDatabase later = RuntimeEnvironment.getApplication().openOrCreateDatabase("download-db", 0, null);
        // setVersion writes SQLite's user_version, which Room reads as the schema version of the
        // file it opens.
        later.setVersion(99);
        later.close();
        java.lang.reflect.Field instance = DownloadDatabaseHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the holder's cached instance makes getInstance open the database again instead
        // of returning one opened earlier in the run.
        instance.set(null, null);

        DownloadDao dao = DownloadDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDao();
        java.util.concurrent.ExecutorService thread = java.util.concurrent.Executors.newSingleThreadExecutor();
        // get() waits for the insert on the worker thread and rethrows any failure, so a store
        // that cannot be opened fails the test here.
        thread.submit(() -> dao.insertTasks(Collections.singletonList(new ExtraItem(7, "sticker", "cats")))).get();
        assertEquals("cats", thread.submit(() -> dao.getTaskByKey("cats")).get().getFileName());
        instance.set(null, null);
    }

    @Test
    public void aBundledFreeBackgroundOfANewVersionTakesItsNewPicture() throws Exception {
        EditorContentTest.freshInstall();
        // The static context is set only for the parser's run and set back to null at the end, so
        // later tests start without it.
        ConfigDownloadManager.appContext = RuntimeEnvironment.getApplication();
        DownloadDao dao = DownloadDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDao();
        // the assets' free background 11 as an older version stored it
        CounterItem stored = new CounterItem(11, "free_background", "free_1");
        stored.setVersionCode("0");
        stored.setDownloadPath("FREE/free_1.png");
        stored.setLocalPath("file:///android_asset/editor_frees/old.png");
        java.util.concurrent.ExecutorService thread = java.util.concurrent.Executors.newSingleThreadExecutor();
        thread.submit(() -> dao.insertRecord(stored)).get();

        // execute().get() waits for the task's Boolean result, which must be true.
        assertTrue(new AppFreeParserTask(null).execute().get());
        CounterItem read = thread.submit(() -> dao.getRecordById(11)).get();
        // The stored record keeps its id and download path but takes the asset's new highRes local
        // path.
        assertEquals("file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png", read.getLocalPath());
        assertEquals("FREE/free_1.png", read.getDownloadPath());
        ConfigDownloadManager.appContext = null;
        EditorContentTest.freshInstall();
    }
}

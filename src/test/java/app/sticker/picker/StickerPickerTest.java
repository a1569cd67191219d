/*
 * Tests drive the sticker picker and the shop screens under Robolectric. The first test stores one
 * downloaded sticker group through the download database on a worker thread, places the picker in
 * a small host activity that records the shop callbacks, and polls until Room has handed the
 * groups to the list. It then checks the pages, clicks confirm, cancel and the shop button, and
 * reads the host's counters and the shadow's started intent. The other two tests build the poster
 * and sticker shop activities and count, through shown, the fragments in the shop container.
 */
package app.sticker.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.constants.ShopIds;
import app.item.ExtraItem;
import app.item.TimedItem;
import app.shop.listener.StickerShopListener;

import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.stickershop.activity.AllPosterActivity;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.gallery.GalleryTestEnv;

/**
 * The sticker picker the editor opens: it lists the downloaded sticker groups after its "custom"
 * page, opens on the first real group, reports close and confirm to its host, and its shop button
 * opens the sticker shop. The shop screens show one page in their container.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    /**
     * Stands in for the picker's host: it counts the shop open and close callbacks and keeps the
     * last fragment given to onShowFragment, so the test can compare it with the picker.
     */
    public static class Host extends AppCompatActivity implements StickerShopListener {
        int opened, closed;
        Fragment shown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to the views this activity
            // and the picker inflate.
            setTheme(sweet.selfie.beauty.camera.R.style.EditorTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onShopOpened() {
            // A count rather than a flag lets the test assert exactly one call for its clicks.
            opened++;
        }

        @Override
        public void onShopClosed() {
            closed++;
        }

        @Override
        public void onItemSelected(TimedItem item) {
        }

        @Override
        public void onShowFragment(Fragment fragment) {
            shown = fragment;
        }
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void listsGroupsAndOpensTheShop() throws Exception {
        ExtraItem group = new ExtraItem(7, "sticker", "cats.zip");
        group.setGroupName("cats");
        group.setDownloaded(true);
        // Room rejects queries on the main thread unless told otherwise, so the insert runs on its
        // own thread, and join makes sure the row exists before the picker reads the database.
        Thread writer = new Thread(() -> DownloadDatabaseHolder.getInstance(RuntimeEnvironment.getApplication())
                .getDao().insertTasks(Collections.singletonList(group)));
        writer.start();
        writer.join();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        StickerPickerFragment picker = StickerPickerFragment.newInstance(null);
        // commitNow attaches the picker at once, so requireView on the next line already has a
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();

        View root = picker.requireView();
        RecyclerView groups = root.findViewById(ShopIds.GROUP_RECYCLER);
        // Room delivers the groups from its own executor
        for (int i = 0; i < 100 && groups.getAdapter() == null; i++) {
            // Each round runs main-looper work posted within 20 ms and also sleeps 20 ms of real
            // time for Room's executor; after 100 rounds without an adapter the assertNotNull
            // fails.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull(groups.getAdapter());
        // Two items: the custom page plus the single group stored above.
        assertEquals(2, groups.getAdapter().getItemCount());
        ViewPager pager = root.findViewById(ShopIds.VIEW_PAGER);
        // Page 0 is the custom page, so 1 is the first real group.
        assertEquals(1, pager.getCurrentItem());

        root.findViewById(ShopIds.CONFIRM_BUTTON).performClick();
        root.findViewById(ShopIds.CANCEL_BUTTON).performClick();
        // Between them, the confirm and cancel clicks must report exactly one open and one close,
        // and the picker must have shown itself through the host.
        assertEquals(1, host.opened);
        assertEquals(1, host.closed);
        assertSame(picker, host.shown);

        root.findViewById(ShopIds.SHOP_BUTTON).performClick();
        // The shadow records startActivity calls without running them, so the shop button's intent
        // is read back here.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(StickerShopActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The fragments the shop screen shows in its container. */
    static List<Fragment> shown(AppCompatActivity shop) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the shop container count; any others the fragment manager
            // holds are left out.
            if (f.getId() == ShopIds.shopContainer) shown.add(f);
        }
        return shown;
    }

    @Test
    public void thePosterShopsShowThePosterPickerAlone() {
        GalleryTestEnv.INSTANCE.startup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterShopActivity.class)
                .putExtra("groupName", "posterCollage3");
        List<Fragment> poster = shown(Robolectric.buildActivity(PosterShopActivity.class, intent).setup().get());
        // Exactly one fragment, so the shop screen must not add a second picker next to this one.
        assertEquals(1, poster.size());
        assertTrue(poster.get(0) instanceof PosterPickerFragment);
        List<Fragment> all = shown(Robolectric.buildActivity(AllPosterActivity.class).setup().get());
        assertEquals(1, all.size());
        assertTrue(all.get(0) instanceof PosterPickerFragment);
    }

    @Test
    public void theStickerShopTurnedShowsOneStore() {
        ActivityController<StickerShopActivity> shop = Robolectric.buildActivity(StickerShopActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation does; the count of one checks
        // that the restored page is not joined by a second.
        shop.recreate();
        assertEquals(1, shown(shop.get()).size());
    }
}

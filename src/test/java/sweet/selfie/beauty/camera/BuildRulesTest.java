/*
 * Checks that the R classes of app.gallery and the editor library carry the same app_name id as
 * this package's R, and that the id resolves to the expected name at run time. Also checks that
 * DateUtils.formatDuration pads minutes and seconds and turns -1 into 00:00.
 */
package sweet.selfie.beauty.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    /** Every R package the sources import carries the app's ids, and they resolve at run time. */
    @Test
    public void otherRPackagesShareTheAppTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, app.gallery.R.string.app_name);
        assertEquals(R.string.app_name, com.fenvaro.lib.photos.editor.R.string.app_name);
        assertEquals("Sweet Selfie Camera", context.getString(app.gallery.R.string.app_name));
    }

    @Test
    public void durationsArePaddedAndUnknownIsZero() {
        assertEquals("00:00", DateUtils.INSTANCE.formatDuration(-1));
        assertEquals("01:05", DateUtils.INSTANCE.formatDuration(65_000));
        // 3,723,000 ms is 3723 s, which is 62 × 60 + 3. Minutes go past 59 rather than being split
        // into hours.
        assertEquals("62:03", DateUtils.INSTANCE.formatDuration(3_723_000));
    }
}

// Stand-in for android.support.v4.main.a, outside code that is missing from the tree. No library of
// that name exists: the support library has no "main" package, so this is code hidden under a
// borrowed package name, obfuscated (class a, method a), called once, unexplained and fully
// qualified, with the activity, at each onResume of the home screen (MainActivity), its result
// unused. Analytics and ad hooks in this app use their own names (MobclickAgent, AdHelper,
// PromotionHelper) and come in onResume/onPause pairs; this one stands alone and hidden, the way a
// licence / tamper / expiry check that acts on the activity itself does. It could be one, so it is
// taken as one and stays in force: with no licence server and no key, the stand-in always refuses,
// and the refused screen is closed. Nothing (start, setting, date, test) passes it.
package android.support.v4.main;

import android.app.Activity;
import android.widget.Toast;

public class a {

    /** Checks that this copy may run; it may not: the screen says so and closes. */
    public static void a(Activity activity) {
        Toast.makeText(activity, "Licence check refused (stand-in: no licence server)", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}

package sweet.selfie.beauty.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.GalleryTestEnv;

import remote.RemoteTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app the way the Android host does: the manifest's MAIN/LAUNCHER activity, then each
 * activity it hands over to. When the app asks for permissions the runner answers like a user who
 * taps "Allow" (-Dstart.grant=false leaves the request unanswered). It prints what the screen
 * shows and saves the window as target/start/screen.png. Downloads go to the local stand-in server
 * (remote.FileServer) over an online network. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name doesn't end in Test, so the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the process starts: the manifest's initializers (androidx.startup) run first
        GalleryTestEnv.INSTANCE.startup();
        // the download servers: the local stand-in (unless -Dremote.server names another), and the device is online
        System.out.println("SERVER " + RemoteTestEnv.start());
        // the device has a back camera (camera2, as Robolectric's camera manager offers it)
        GalleryTestEnv.INSTANCE.camera();
        boolean grant = !"false".equals(System.getProperty("start.grant"));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("START " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("ASKS FOR " + Arrays.toString(request.requestedPermissions));
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    System.out.println("ALLOWED");
                    idle();
                }
            }
            intent = nextAppActivity(app);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View window = activity.getWindow().getDecorView();
        print(window, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            window = dialog.getWindow().getDecorView();
            print(window, "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("TOAST \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        savePng(activity.getWindow().getDecorView(), new File("target/start/screen.png"));
    }

    /** The newest activity the app started for itself; what it asked of the system is printed. */
    private static Intent nextAppActivity(Application app) {
        Intent next = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                next = next == null ? intent : next;
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("ASKS THE SYSTEM " + intent);
            }
        }
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Visible texts and buttons, with the id each view has in the layout. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? idName(view) : "";
        if (view instanceof Button) {
            System.out.println(indent + "[button " + id + "] \"" + ((Button) view).getText() + "\"");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[text " + id + "] \"" + ((TextView) view).getText() + "\"");
        } else if (view.hasOnClickListeners() && !id.isEmpty()) {
            System.out.println(indent + "[" + (view instanceof ImageView ? "image button " : "tap ") + id + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.hasOnClickListeners() ? "  " : ""));
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void savePng(View window, File file) throws Exception {
        if (window.getWidth() == 0 || window.getHeight() == 0) {
            System.out.println("PNG not drawn: the window has no size");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}

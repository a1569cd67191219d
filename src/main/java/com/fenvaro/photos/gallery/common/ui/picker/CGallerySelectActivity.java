/*
 * Sets up the multi-select media screen from the launch intent and puts a MediaPickerFragment2
 * built from it into the fragment container. The action chooses the mode: SELECT, URI picking
 * (URI-PICK or the platform PICK action), or picker mode by default. Extras then set the limits,
 * and the mode overrides are applied last. When onActivityReenter gets RESULT_OK with a MediaItem,
 * the item is posted as an ActivityReenterEvent on the default EventBus.
 */
package com.fenvaro.photos.gallery.common.ui.picker;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes;
import app.res.LayoutRes;
import app.orientation.BaseGalleryActivity;
import app.gallery.event.ActivityReenterEvent;
import app.ui.window.WindowHelper;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class CGallerySelectActivity extends BaseGalleryActivity {
    /**
     * Stays true unless the action matches SELECT, URI-PICK or PICK; picker mode later forces
     * media type 1 and a minimum of two items.
     */
    private boolean pickerMode = true;
    private boolean uriPickMode;
    private int allowedMediaType = 2;
    private int backgroundColorType;
    private int maxPicked = 9;
    private int minPicked = 1;
    private int mediaType;
    private boolean videoContains4K = true;
    private boolean finishOnSelect = true;
    private Bundle selectBundle;

    @Override
    public void onActivityReenter(int resultCode, @Nullable Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            // MediaItem's class loader must be set on the extras before the parcelable can be read
            // back.
            intent.setExtrasClassLoader(MediaItem.class.getClassLoader());
            MediaItem mediaItem = (MediaItem) intent.getParcelableExtra("key-result-shared");
            if (mediaItem != null) {
                EventBus.getDefault().post(new ActivityReenterEvent<>(mediaItem, null, 2, null));
            }
        }
        super.onActivityReenter(resultCode, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_select);
        WindowHelper.immerseNavigationBar(this, isDarkMode());
        Intent intent = getIntent();
        String action = intent.getAction();
        // Set when a PICK intent already supplied the media type through its MIME type.
        boolean typeResolved = false;
        if (action != null) {
            // The SELECT and URI-PICK actions are matched with String.contains, while PICK
            // is matched by exact equality.
            if (action.contains("cgallery.intent.action.SELECT")) {
                pickerMode = false;
            } else if (action.contains("cgallery.intent.action.URI-PICK")) {
                uriPickMode = true;
                pickerMode = false;
            } else if (Intrinsics.areEqual(action, "android.intent.action.PICK")) {
                uriPickMode = true;
                pickerMode = false;
                String type = getIntent().getType();
                int typeFromMime = 0;
                if (type != null) {
                    int hashCode = type.hashCode();
                    if (hashCode == 452781974) {
                        if (type.equals("video/*")) {
                            typeFromMime = 2;
                        }
                    } else if (hashCode == 1911932022 && type.equals("image/*")) {
                        typeFromMime = 1;
                    }
                    mediaType = typeFromMime;
                    typeResolved = true;
                }
            }
        }
        // A PICK intent with a MIME type skips all extras, so it keeps the initial 1 minimum and 2
        // allowed type, with the max forced to 1 below.
        if (getIntent().getExtras() != null && !typeResolved) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("key-background-color-type")) {
                backgroundColorType = extras.getInt("key-background-color-type", 0);
            }
            maxPicked = extras.getInt("key-max-picked", 9);
            // A missing key reads as 0, replacing the initial 1; the two booleans below likewise
            // become false when absent.
            minPicked = extras.getInt("key-min-picked");
            int requestedType = extras.getInt("key-media-type", 0);
            mediaType = requestedType;
            // A requested type of 0 keeps allowedMediaType at 2; key-media-type 1 sets both
            // mediaType and allowedMediaType to 1.
            if (requestedType != 0) {
                allowedMediaType = requestedType;
            }
            videoContains4K = extras.getBoolean("key-video-contain-4k");
            finishOnSelect = extras.getBoolean("key-select-activity-finish");
            selectBundle = extras.getBundle("key-select-activity-bundle");
        }
        // Applied after the extras, so URI picking always allows one item whatever key-max-picked
        // said.
        if (uriPickMode) {
            maxPicked = 1;
        }
        // Also applied after the extras, overriding any type and minimum they set.
        if (pickerMode) {
            mediaType = 1;
            allowedMediaType = 1;
            minPicked = 2;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MediaPickerFragment2.Factory companion = MediaPickerFragment2.Factory;
        // Dark mode always passes 1 as the background type; otherwise the extra's value or 0 is
        // passed.
        transaction.replace(IdRes.fragment_container, companion.newInstance(isDarkMode() ? 1 : backgroundColorType, maxPicked, minPicked, allowedMediaType, mediaType, pickerMode, uriPickMode, videoContains4K, finishOnSelect, selectBundle));
        transaction.commit();
    }
}

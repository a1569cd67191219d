/*
 * Hosts the media picker screen. It reads the media type, an optional new album name and a
 * movies-directory flag from the launch intent. On first creation it builds a MediaPickerFragment
 * from these values and adds it to the fragment container. Later activity results are passed on to
 * that fragment, and navigation bar and theme color styling are applied during onCreate.
 */
package com.fenvaro.photos.gallery.common.ui.picker;

import android.content.Intent;
import android.os.Bundle;

import app.res.IdRes;
import app.res.LayoutRes;
import app.orientation.BaseGalleryActivity;
import app.ui.window.WindowHelper;
import app.gallery.datasync.Settings2;
import app.prefs.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.Nullable;

public final class CGalleryPickerActivity extends BaseGalleryActivity {
    private String newAlbumName;
    private MediaPickerFragment pickerFragment;
    private int mediaType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // pickerFragment is set only when bundle is null in onCreate, so after the activity is
        // recreated it stays null here and the call is skipped.
        if (pickerFragment != null) {
            pickerFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Defaults to true; only an ALBUM-PICK intent with extras can change it, and a missing key
        // there reads as false.
        boolean supportMoviesDir;
        super.onCreate(bundle);
        WindowHelper.immerseNavigationBar(this, isDarkMode());
        setContentView(LayoutRes.activity_picker);
        Intent intent = getIntent();
        if (intent != null) {
            // The value is 0 when the extra is absent, and it is read for every action.
            mediaType = intent.getIntExtra("key-media-type", 0);
            if (Intrinsics.areEqual(intent.getAction(), "cgallery.intent.action.MEDIA-PICK")) {
                // The name stays null for other actions and is passed to the fragment as null.
                newAlbumName = intent.getStringExtra("key-new-album-name");
                supportMoviesDir = true;
            } else if (Intrinsics.areEqual(intent.getAction(), "cgallery.intent.action.ALBUM-PICK")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    supportMoviesDir = extras.getBoolean("key-support-movies-dir");
                } else {
                    supportMoviesDir = true;
                }
            } else {
                supportMoviesDir = true;
            }
        } else {
            supportMoviesDir = true;
        }
        // A null bundle marks first creation, so a recreated activity does not add a second picker
        // fragment.
        if (bundle == null) {
            MediaPickerFragment.Companion companion = MediaPickerFragment.Companion;
            MediaPickerFragment fragment = companion.newInstance(mediaType, newAlbumName, supportMoviesDir);
            pickerFragment = fragment;
            // The fragment is tagged with MediaPickerFragment's simple class name.
            WindowHelper.addFragmentInActivity(this, fragment, IdRes.fragment_container, Reflection.getOrCreateKotlinClass(MediaPickerFragment.class).getSimpleName(), false);
        }
        if (Settings2.companion.getMaxRetries() == 4) {
            applyThemeColor(AppPreferences.Companion.getInstance(this).getTheme());
        }
    }
}

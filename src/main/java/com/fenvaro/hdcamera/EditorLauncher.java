package com.fenvaro.hdcamera;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

import app.seed.camera.CameraConstants;
import app.util.GalleryOperations;

/**
 * The camera's gallery actions, handed to the gallery by app.util.e (CallbackLoader finds it by
 * name): an edited photo, or the photos picked for a collage, open in the photo editor through the
 * editor's own launcher; a photo set as wallpaper goes to the system's crop-and-set screen.
 */
public class EditorLauncher implements GalleryOperations {
    @Override
    public void editItem(Context context, MediaItem item) {
        EditorConfig.Builder builder = new EditorConfig.Builder((Activity) context);
        builder.setImageUri(item.getMediaUri(context));
        builder.setSavePath(CameraConstants.DEFAULT_SAVE_PATH);
        builder.build().start();
    }

    /** Nothing in the gallery asks for the lock screen. */
    @Override
    public void setAsLockScreen(Activity activity, Uri uri, String title) {
    }

    @Override
    public void setAsWallpaper(Activity activity, Uri uri, String title) {
        activity.startActivity(WallpaperManager.getInstance(activity).getCropAndSetWallpaperIntent(uri));
    }

    /** Only a picker kept open after a single pick calls it, and nothing in the app opens one so. */
    @Override
    public void shareMedia(Activity activity, Uri uri, String path, String mimeType, Bundle extras) {
    }

    /**
     * The picked photos of a collage picker: the layout is the one the picker was opened for
     * ("key-editor-type" from the timeline's create buttons); without one the editor makes a
     * collage.
     */
    @Override
    public void shareMultiple(Activity activity, ArrayList<Uri> uris) {
        EditorConfig.Builder builder = new EditorConfig.Builder(activity);
        builder.setImageUris(uris);
        builder.setEditorType(activity.getIntent().getStringExtra("key-editor-type"));
        builder.setSavePath(CameraConstants.DEFAULT_SAVE_PATH);
        builder.build().start();
    }
}

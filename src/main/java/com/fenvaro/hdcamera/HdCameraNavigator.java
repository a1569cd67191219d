package com.fenvaro.hdcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.EditorConfig;

import app.seed.camera.CameraConstants;
import app.shop.callback.ShopCallbackListener;
import gallery.facade.CGallery;

/**
 * The camera's answers to the editor and the sticker shop, handed to them by app.shop.callback.b
 * (ShopCallbackUtil finds it by name): photos are picked in the gallery picker for the screen that
 * asks, under its request code, and photos picked for a shop template or sticker group go into
 * the editor.
 */
public class HdCameraNavigator implements ShopCallbackListener {
    /**
     * Picks one photo of the media type; the result ("key-select-uris", "key-select-paths") comes
     * back to the fragment when one is given, else to the activity.
     */
    @Override
    public void showFragment(Activity activity, Fragment fragment, int requestCode, int mediaType) {
        if (fragment != null) {
            CGallery.selectFromFragment(fragment, requestCode, mediaType, 1, 1, false);
        } else {
            CGallery.selectFromActivity(activity, requestCode, mediaType, 1, 1, false);
        }
    }

    /** A shop template for imageCount photos: they are picked for the shop screen's request code. */
    @Override
    public void openActivity(Activity activity, String editorType, int imageCount, int requestCode) {
        CGallery.selectFromActivity(activity, requestCode, 1, imageCount, imageCount, false);
    }

    /** The editor's saved picture, shown by whatever views it (the gallery's viewer). */
    @Override
    public void openUri(Context context, Uri uri, boolean viaWeb) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, context.getContentResolver().getType(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** No picture of the camera's own for the shop's update dialog, which keeps its default. */
    @Override
    public int getType() {
        return -1;
    }

    /** The photos picked for a shop template open in the editor on that template. */
    @Override
    public void onActivityResult(Activity activity, int selectPosition, int requestCode, Intent data,
                                 String editorType, String groupName, String templatePath) {
        EditorConfig.Builder builder = new EditorConfig.Builder(activity);
        builder.setImageUris(CGallery.getSelectedUris(data));
        builder.setEditorType(editorType);
        builder.setSavePath(CameraConstants.DEFAULT_SAVE_PATH);
        EditorConfig.EditorLauncher launcher = builder.build();
        launcher.setSelectPosition(selectPosition);
        launcher.setSelectPath(templatePath);
        launcher.start();
    }

    /** The photo picked to use a sticker group opens in the editor. */
    @Override
    public void handleIntent(Activity activity, Intent data, String groupName) {
        EditorConfig.Builder builder = new EditorConfig.Builder(activity);
        builder.setImageUris(CGallery.getSelectedUris(data));
        builder.setSavePath(CameraConstants.DEFAULT_SAVE_PATH);
        EditorConfig.EditorLauncher launcher = builder.build();
        launcher.setStickerGroupName(groupName);
        launcher.start();
    }

    /** Nothing calls it: the camera has nothing to set up for the shop. */
    @Override
    public void initialize(Context context) {
    }
}

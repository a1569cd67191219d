/*
 * Holds process-wide editor settings in static fields and provides a two-stage launch path for the
 * photo editor screen. A caller creates a Builder around an Activity and sets options on it. build
 * copies every Builder field into a fresh EditorLauncher, and start on that launcher packs the
 * values into Intent extras for PhotoEditorActivity. The launcher then starts the activity either
 * plainly or for a result. The static style is a separate global and is not read by build or
 * start.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EditorConfig {
   public static Context appContext;
   /**
    * Read by the Builder and EditorLauncher constructors, so changing it affects only instances
    * created afterwards; setIntentUri overrides it per launch.
    */
   public static String defaultPackage = "collage.photocollage.editor.collagemaker";
   /**
    * Exposed through isEnabled; this class itself never changes it from its initial false.
    */
   public static boolean enabled = false;
   /**
    * Global style string, independent of the per-launch editorStyle that build passes to the
    * launcher.
    */
   public static String style = "DEFAULT";

   public static String getStyle() {
      return style;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static void setStyle(String newStyle) {
      style = newStyle;
   }

   /**
    * Accumulates launch options and turns them into an EditorLauncher through build; each build
    * call creates a new launcher, but all of them share the Builder's imageUris list object.
    */
   public static class Builder {
      private final Activity activity;
      /**
       * Defaults to true here, unlike the launcher's false; because build always copies this
       * field, a launcher made by build gets true unless setContainEraser(false) was called.
       */
      private boolean containEraser = true;
      private String downloadTipContent;
      private String downloadTipTitle;
      private boolean followSystem = false;
      private String functionType = "photoEditor";
      private Fragment fragment;
      private String imageFormat;
      private ArrayList<Uri> imageUris;
      private boolean keepExif = false;
      /**
       * A negative value makes start use plain startActivity with no result; any value of zero or
       * more requests a result with that code.
       */
      private int requestCode = -1;
      private String intentUri;
      private String intentAction;
      private String intentFrom;
      private String jumpAppTipTitle;
      private int jumpAppIcon = -1;
      private boolean loadAds = true;
      private boolean privateDirectory = false;
      private boolean removePromotion = false;
      private String savePath;
      private int selectPosition = -1;
      private String selectPath;
      private boolean showSetting = true;
      private boolean showStyle = false;
      private String stickerGroupName;
      private Uri imageUri;
      private String editorStyle;
      private boolean transparentBackground = true;
      /**
       * Stays null unless setEditorType is called, and build passes it through as is.
       */
      private String editorType;

      /**
       * The list starts empty rather than null, so build and start can call size() on it unless
       * setImageUris(null) replaces it.
       */
      public Builder(Activity activity) {
         this.intentUri = EditorConfig.defaultPackage;
         this.activity = activity;
         this.imageUris = new ArrayList();
      }

      /**
       * Copies fields one by one into the launcher. The imageUris list is passed by reference, not
       * copied, so later changes to it through the Builder are visible to the launcher.
       */
      public EditorConfig.EditorLauncher build() {
         EditorConfig.EditorLauncher launcher = new EditorConfig.EditorLauncher(this.activity);
         launcher.setRequestCode(this.requestCode);
         // A single URI is used only as a fallback. If setImageUri(a) is called with an empty
         // list, the list becomes [a]; if the list already holds [b, c], a is ignored. Calling
         // build again adds nothing, because the list is no longer empty.
         if (this.imageUri != null && this.imageUris.size() == 0) {
            this.imageUris.add(this.imageUri);
         }

         launcher.setImageUris(this.imageUris);
         launcher.setFragment(this.fragment);
         launcher.setContainEraser(this.containEraser);
         launcher.setSavePath(this.savePath);
         launcher.setEditorType(this.editorType);
         // editorStyle is null unless setEditorStyle was called, and this copy replaces the
         // launcher's own "DEFAULT" value.
         launcher.setEditorStyle(this.editorStyle);
         launcher.setShowStyle(this.showStyle);
         launcher.setFunctionType(this.functionType);
         launcher.setIntentUri(this.intentUri);
         launcher.setIntentFrom(this.intentFrom);
         launcher.setDownloadTipTitle(this.downloadTipTitle);
         launcher.setDownloadTipContent(this.downloadTipContent);
         launcher.setRemovePromotion(this.removePromotion);
         launcher.setJumpAppTipTitle(this.jumpAppTipTitle);
         launcher.setJumpAppIcon(this.jumpAppIcon);
         launcher.setIntentAction(this.intentAction);
         launcher.setLoadAds(this.loadAds);
         launcher.setKeepExif(this.keepExif);
         launcher.setPrivateDirectory(this.privateDirectory);
         // The Builder's -1 default replaces the launcher's own 0 default here.
         launcher.setSelectPosition(this.selectPosition);
         launcher.setSelectPath(this.selectPath);
         launcher.setStickerGroupName(this.stickerGroupName);
         launcher.setShowSetting(this.showSetting);
         launcher.setTransparentBackground(this.transparentBackground);
         launcher.setFollowSystem(this.followSystem);
         launcher.setImageFormat(this.imageFormat);
         return launcher;
      }

      public void setContainEraser(boolean containEraser) {
         this.containEraser = containEraser;
      }

      public void setDownloadTipContent(String downloadTipContent) {
         this.downloadTipContent = downloadTipContent;
      }

      public void setDownloadTipTitle(String downloadTipTitle) {
         this.downloadTipTitle = downloadTipTitle;
      }

      public void setFollowSystem(boolean followSystem) {
         this.followSystem = followSystem;
      }

      public void setFunctionType(String functionType) {
         this.functionType = functionType;
      }

      /**
       * Consulted by build only when the URI list is empty at that moment.
       */
      public void setImageUri(Uri imageUri) {
         this.imageUri = imageUri;
      }

      /**
       * The list is stored by reference, so build may append to the caller's own list; passing
       * null makes build throw when it calls size().
       */
      public void setImageUris(ArrayList<Uri> imageUris) {
         this.imageUris = imageUris;
      }

      public void setIntentAction(String intentAction) {
         this.intentAction = intentAction;
      }

      public void setIntentFrom(String intentFrom) {
         this.intentFrom = intentFrom;
      }

      /**
       * Replaces the value taken from EditorConfig.defaultPackage in the constructor.
       */
      public void setIntentUri(String intentUri) {
         this.intentUri = intentUri;
      }

      public void setJumpAppIcon(int jumpAppIcon) {
         this.jumpAppIcon = jumpAppIcon;
      }

      public void setJumpAppTipTitle(String jumpAppTipTitle) {
         this.jumpAppTipTitle = jumpAppTipTitle;
      }

      /**
       * Together with the fragment, this selects which start call the launcher uses; see
       * EditorLauncher.start.
       */
      public void setRequestCode(int requestCode) {
         this.requestCode = requestCode;
      }

      public void setEditorStyle(String editorStyle) {
         this.editorStyle = editorStyle;
      }

      public void setSavePath(String savePath) {
         this.savePath = savePath;
      }

      public void setShowStyle(boolean showStyle) {
         this.showStyle = showStyle;
      }

      public void setTransparentBackground(boolean transparentBackground) {
         this.transparentBackground = transparentBackground;
      }

      public void setEditorType(String editorType) {
         this.editorType = editorType;
      }
   }

   /**
    * Carries the final option values from build until start turns them into Intent extras. Its
    * constructor and several setters are package-private, so those values can be set from this
    * package, such as through Builder.build.
    */
   public static class EditorLauncher {
      private final Activity activity;
      private boolean containEraser = false;
      private String downloadTipContent;
      private String downloadTipTitle;
      private boolean followSystem = false;
      private Fragment fragment;
      private String functionType = "photoEditor";
      private String imageFormat;
      private ArrayList<Uri> imageUris;
      private boolean keepExif = false;
      private int requestCode = -1;
      private String intentUri;
      private String intentAction;
      private String intentFrom;
      private String jumpAppTipTitle;
      private int jumpAppIcon = -1;
      private boolean loadAds = true;
      private boolean privateDirectory = false;
      private boolean removePromotion = false;
      private String savePath;
      private int selectPosition;
      private String selectPath;
      private boolean showSetting = true;
      private boolean showStyle = false;
      private String stickerGroupName;
      private boolean transparentBackground = true;
      /**
       * Any launcher produced by build overwrites this default with the Builder's editorStyle.
       */
      private String editorStyle = "DEFAULT";
      private String editorType;

      EditorLauncher(Activity activity) {
         this.intentUri = EditorConfig.defaultPackage;
         this.activity = activity;
      }

      /**
       * Does nothing when the URI list is empty, so no activity opens without at least one image;
       * a null list throws here. Each option goes into a string-keyed extra that the receiving
       * activity must read with the same key.
       */
      public void start() {
         if (this.imageUris.size() != 0) {
            Intent intent = new Intent();
            intent.setClass(this.activity, PhotoEditorActivity.class);
            // Uri implements Parcelable, so the whole list can travel as one parcelable array-list
            // extra.
            intent.putParcelableArrayListExtra("extra-image-uris", this.imageUris);
            intent.putExtra("key-contain-eraser", this.containEraser);
            intent.putExtra("key-save-path", this.savePath);
            intent.putExtra("key_editor_type", this.editorType);
            intent.putExtra("key_editor_style", this.editorStyle);
            intent.putExtra("key_is_show_style", this.showStyle);
            intent.putExtra("key_function_type", this.functionType);
            intent.putExtra("key_intent_uri", this.intentUri);
            intent.putExtra("key_download_tip_title", this.downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", this.downloadTipContent);
            intent.putExtra("key_remove_promotion", this.removePromotion);
            intent.putExtra("key_intent_from", this.intentFrom);
            intent.putExtra("key_jump_app_tip_title", this.jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", this.jumpAppIcon);
            intent.putExtra("key_intent_action", this.intentAction);
            intent.putExtra("key_load_ads", this.loadAds);
            intent.putExtra("key_keep_exif", this.keepExif);
            intent.putExtra("key_private_directory", this.privateDirectory);
            intent.putExtra("key_select_position", this.selectPosition);
            intent.putExtra("key_select_path", this.selectPath);
            intent.putExtra("key_keep_exif", this.keepExif);
            intent.putExtra("key_private_directory", this.privateDirectory);
            intent.putExtra("key_sticker_group_name", this.stickerGroupName);
            intent.putExtra("key_show_setting", this.showSetting);
            intent.putExtra("isTransparentBackground", this.transparentBackground);
            intent.putExtra("key_follow_system", this.followSystem);
            intent.putExtra("key_image_format", this.imageFormat);
            // With requestCode -1, the activity is started with no result. With requestCode 7 and
            // a fragment set, the fragment starts it, so the result goes to that fragment's
            // onActivityResult. With 7 and no fragment, the activity starts it and receives the
            // result.
            int code = this.requestCode;
            if (code < 0) {
               this.activity.startActivity(intent);
            } else {
               // The fragment takes priority over the activity, so the result reaches the fragment
               // that asked for it.
               Fragment target = this.fragment;
               if (target != null) {
                  target.startActivityForResult(intent, code);
               } else {
                  this.activity.startActivityForResult(intent, code);
               }
            }

         }
      }

      void setContainEraser(boolean containEraser) {
         this.containEraser = containEraser;
      }

      public void setDownloadTipContent(String downloadTipContent) {
         this.downloadTipContent = downloadTipContent;
      }

      public void setDownloadTipTitle(String downloadTipTitle) {
         this.downloadTipTitle = downloadTipTitle;
      }

      public void setFollowSystem(boolean followSystem) {
         this.followSystem = followSystem;
      }

      /**
       * Package-private; from this package, for example through build, it decides whether a
       * result-returning launch goes through the fragment.
       */
      void setFragment(Fragment fragment) {
         this.fragment = fragment;
      }

      public void setFunctionType(String functionType) {
         this.functionType = functionType;
      }

      /**
       * Stores the same list object the Builder holds, so start reads its contents at launch time.
       */
      void setImageUris(ArrayList<Uri> imageUris) {
         this.imageUris = imageUris;
      }

      public void setIntentAction(String intentAction) {
         this.intentAction = intentAction;
      }

      public void setIntentFrom(String intentFrom) {
         this.intentFrom = intentFrom;
      }

      public void setIntentUri(String intentUri) {
         this.intentUri = intentUri;
      }

      public void setJumpAppIcon(int jumpAppIcon) {
         this.jumpAppIcon = jumpAppIcon;
      }

      public void setJumpAppTipTitle(String jumpAppTipTitle) {
         this.jumpAppTipTitle = jumpAppTipTitle;
      }

      public void setKeepExif(boolean keepExif) {
         this.keepExif = keepExif;
      }

      public void setLoadAds(boolean loadAds) {
         this.loadAds = loadAds;
      }

      public void setImageFormat(String imageFormat) {
         this.imageFormat = imageFormat;
      }

      public void setPrivateDirectory(boolean privateDirectory) {
         this.privateDirectory = privateDirectory;
      }

      public void setRemovePromotion(boolean removePromotion) {
         this.removePromotion = removePromotion;
      }

      void setRequestCode(int requestCode) {
         this.requestCode = requestCode;
      }

      public void setEditorStyle(String editorStyle) {
         this.editorStyle = editorStyle;
      }

      void setSavePath(String savePath) {
         this.savePath = savePath;
      }

      public void setSelectPath(String selectPath) {
         this.selectPath = selectPath;
      }

      public void setSelectPosition(int selectPosition) {
         this.selectPosition = selectPosition;
      }

      public void setShowSetting(boolean showSetting) {
         this.showSetting = showSetting;
      }

      public void setShowStyle(boolean showStyle) {
         this.showStyle = showStyle;
      }

      public void setStickerGroupName(String stickerGroupName) {
         this.stickerGroupName = stickerGroupName;
      }

      public void setTransparentBackground(boolean transparentBackground) {
         this.transparentBackground = transparentBackground;
      }

      void setEditorType(String editorType) {
         this.editorType = editorType;
      }
   }
}

/*
 * Shows the photo or video just saved and offers three actions: share it through a system chooser,
 * open it in the full-screen viewer with a shared-element animation, or return to the main screen.
 * onCreate turns the intent's content URI into a file path with getPathFromUri and reads the type
 * extra, where 1 means video. Images go straight to Glide. For videos, a frame is extracted on one
 * background thread and handed to Glide on the UI thread. The filePath and mediaType set in
 * onCreate drive onClick, and a null filePath makes share and open do nothing.
 */
package com.fenvaro.hdcamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import app.cutout.file.ImageFileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.ads.AdHelper;

import sweet.selfie.beauty.camera.R;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Toolbar toolbar;
    private ImageView homeButton;
    private ImageView thumbnailView;
    private FrameLayout advertLayout;
    private LinearLayout shareButton;
    private Uri mediaUri;
    /**
     * 1 marks a video; any other value, including the default 0, is treated as an image for both
     * the thumbnail and the share MIME type.
     */
    private int mediaType;
    private String filePath;
    /**
     * Read from the intent only for videos and forwarded unchanged to the viewer; 0 when the
     * extras are absent.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * One thread, so frame extractions run off the UI thread in the order they were submitted;
     * shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * With no scheme or the file scheme, the URI's path is used directly; with the content scheme,
     * the _data column of the first row is read. A null URI, any other scheme, a null or empty
     * cursor, or a missing column all give null, so callers must check.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (null == uri) {
            return null;
        } else {
            String scheme = uri.getScheme();
            String path = null;
            if (scheme == null) {
                path = uri.getPath();
            } else if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("_data");
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }

            return path;
        }
    }

    /**
     * From API 24 on, a file URI in an intent throws FileUriExposedException, so a FileProvider
     * content URI is built instead, and its authority must match a provider declared for this
     * package. Older versions use a plain file URI. Null arguments throw.
     */
    private Uri getFileUri(Context context, File file) {
        if (context != null && file != null) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, this.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * On API 21 and later, the bar colours set here only take effect with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flags cleared. The status bar
     * becomes transparent and the navigation bar takes setting_NavigationBar. Older versions keep
     * the default bars.
     */
    private void setupTransparentBars() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(getResources().getColor(R.color.setting_NavigationBar));
            // The layout-stable, layout-hide-navigation and layout-fullscreen flags let the content
            // extend behind the system bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sharedBtn:
                if (this.filePath != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, this.getFileUri(this, new File(this.filePath)));
                    if (this.mediaType == 1) {
                        shareIntent.setType("video/*");
                    } else {
                        shareIntent.setType("image/*");
                    }

                    this.startActivity(Intent.createChooser(shareIntent, this.getString(R.string.share)));
                }
                break;
            case R.id.sharedThumbnail:
                if (this.filePath != null) {
                    // type, height and width are added only for videos, so the viewer's default
                    // type 0 shows an image.
                    Intent intent = new Intent(this, SharingCameraActivity.class);
                    intent.putExtra("file", this.filePath);
                    if (this.mediaType == 1) {
                        intent.putExtra("type", 1);
                        intent.putExtra("height", this.videoHeight);
                        intent.putExtra("width", this.videoWidth);
                    }

                    // Pairs thumbnailView with the viewer's view that has the transition name
                    // image, so the thumbnail appears to grow into the full-screen view.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, thumbnailView, "image");
                    // Scene transitions need API 21, so older versions start the viewer without
                    // options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ContextCompat.startActivity(this, intent, options.toBundle());
                    } else {
                        this.startActivity(intent);
                    }
                }
                break;
            case R.id.top_home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                // Activities above an existing MainActivity are finished instead of a second copy
                // being stacked.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(homeIntent);
        }

    }

    /**
     * Views and listeners are wired before the intent is read, so the buttons respond even when no
     * URI was passed; in that case the method returns before the thumbnail and the ad load.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);
        this.setupTransparentBars();
        this.toolbar = this.findViewById(R.id.sharedToolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.super.onBackPressed();
            }
        });
        this.homeButton = this.findViewById(R.id.top_home);
        this.thumbnailView = this.findViewById(R.id.sharedThumbnail);
        this.advertLayout = this.findViewById(R.id.sharedAdvert);
        this.shareButton = this.findViewById(R.id.sharedBtn);
        this.homeButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.thumbnailView.setOnClickListener(this);
        this.mediaUri = this.getIntent().getData();
        if (this.mediaUri == null) {
            return;
        }

        // null for any URI that cannot be resolved, which makes later share and open clicks do
        // nothing.
        this.filePath = getPathFromUri(this, this.mediaUri);
        this.mediaType = this.getIntent().getIntExtra("type", 0);
        if (this.filePath != null) {
            if (this.mediaType == 1) {
                this.videoHeight = this.getIntent().getIntExtra("height", 0);
                this.videoWidth = this.getIntent().getIntExtra("width", 0);
                this.loadVideoThumbnail(this.filePath);
            } else {
                // Decodes at 300 dp square, centre-cropped, and first shows a request at 20% of
                // that size; the placeholder shows while loading and the error drawable shows if
                // decoding fails.
                Glide.with(this).load(this.filePath).error(R.drawable.ic_photo_save_failed).placeholder(R.mipmap.icon_photo6).override(ImageFileUtils.dpToPx(this, 300.0F), ImageFileUtils.dpToPx(this, 300.0F)).centerCrop().thumbnail(0.2F).into(this.thumbnailView);
            }
        }

        AdHelper.getInstance().loadAdvert(this, this.advertLayout, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.advertLayout != null) {
            this.advertLayout.removeAllViews();
        }

        // shutdown still lets a queued extraction finish; its UI-thread callback checks
        // isDestroyed before touching Glide.
        if (!this.executor.isShutdown()) {
            this.executor.shutdown();
        }

    }

    /**
     * getFrameAtTime with no time lets the retriever pick a representative frame. Any failure
     * leaves the bitmap null, and Glide then shows the error drawable.
     */
    public void loadVideoThumbnail(final String filePath) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;

                try {
                    retriever.setDataSource(filePath);
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // In finally so the native retriever is released even when extraction
                        // throws.
                        retriever.release();
                    } catch (RuntimeException | java.io.IOException e) { // release() throws IOException from API 33 on
                        e.printStackTrace();
                    }
                }

                final Bitmap finalBitmap = bitmap;
                ShareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity can be destroyed while the frame decodes, and Glide.with
                        // throws for a destroyed activity, so the load is skipped; isDestroyed
                        // exists only from API 17.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ShareActivity.this.isDestroyed()) {
                            return;
                        }
                        Glide.with(ShareActivity.this).load(finalBitmap).error(R.drawable.ic_photo_save_failed).placeholder(R.mipmap.icon_photo6).override(ImageFileUtils.dpToPx(ShareActivity.this, 300.0F), ImageFileUtils.dpToPx(ShareActivity.this, 300.0F)).centerCrop().thumbnail(0.2F).into(ShareActivity.this.thumbnailView);
                    }
                });
            }
        });
    }
}

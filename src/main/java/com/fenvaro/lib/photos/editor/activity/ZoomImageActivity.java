/*
 * Shows one image from the "savePath" extra full screen. It first appears in a plain ImageView
 * loaded by Glide, which takes part in the shared-element enter transition, and then in a
 * SubsamplingScaleImageView that can zoom. Once the enter transition ends or is cancelled, or at
 * once when there is no such transition, the zoomable view gets the image and the plain view is
 * hidden. Every exit path reverses that swap before finishing, so the plain view is the one shown
 * while the activity closes. The "key_style_type" extra chooses the system bar colors and, for
 * styles other than DEFAULT, the toolbar icon tint and the background.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/***
 * <p>
 *      图片详情页
 * </p>
 */

public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener  {
    private ImageView imageFallbackView;
    private SubsamplingScaleImageView zoomImageView;
    private String savePath;

    private int accentColor, backgroundColor;
    private String styleType = "DEFAULT";
    private Toolbar toolbar;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView; it enables the activity transitions used in loadImage.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(EditorLayouts.activityZoomImage);
        // Order matters: loadImage needs the views from initViews and the path and colors from
        // readIntentExtras.
        initViews();
        readIntentExtras();
        loadImage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        imageFallbackView = findViewById(EditorIds.zoomPreview);
        zoomImageView = findViewById(EditorIds.zoomScaleView);
        zoomImageView.setOnClickListener(this);
        toolbar = findViewById(EditorIds.zoomToolbar);
        LinearLayout linearLayout = findViewById(EditorIds.zoomContainer);
        toolbar.setOnClickListener(this);
        rootLayout = findViewById(EditorIds.zoomRootLayout);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            savePath = intent.getStringExtra("savePath");
            String extraStyle = intent.getStringExtra("key_style_type");
            if (extraStyle != null) {
                styleType = extraStyle;
            }
        }

        // Only WHITE loads colors; any other value that is not DEFAULT keeps accentColor and
        // backgroundColor at 0.
        if ("WHITE".equals(styleType)) {
            accentColor = getResources().getColor(ColorRes.whiteStyleForeground);
            backgroundColor = getResources().getColor(ColorRes.whiteStyleBackground);
        }
    }

    /**
     * Makes the system bars opaque and colored. It clears the full-screen and
     * translucent-navigation flags and keeps a stable layout. On API 21 and above it paints both
     * bars with defaultBarColor for DEFAULT, or with backgroundColor and dark bar icons otherwise.
     */
    private void setupWindowStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 19) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decorView = getWindow().getDecorView();
        int uiVisibility = decorView.getSystemUiVisibility();
        if (sdk >= 16) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiVisibility);
        if (sdk >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if ("DEFAULT".equals(styleType)) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
                window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(backgroundColor);
                window.setStatusBarColor(backgroundColor);
            }
        }
    }

    private void loadImage() {
        // Glide fills the plain preview first so the shared-element transition has an image to
        // animate. The load is skipped for an empty path or a closing activity.
        if (!TextUtils.isEmpty(savePath) && !isDestroyed() && !isFinishing()) {
            Glide.with(this).load(savePath).into(imageFallbackView);
        }
        getResources().getDimensionPixelOffset(EditorDimens.zoomOffset);
        if (!"DEFAULT".equals(styleType)) {
            Drawable localDrawable = this.toolbar.getNavigationIcon();
            if (localDrawable != null) {
                localDrawable.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_ATOP);
            }
            this.rootLayout.setBackgroundColor(backgroundColor);
        }

        setupWindowStyle();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain view is brought back before finishing so the return transition
                // animates it instead of the zoom view.
                zoomImageView.setVisibility(View.INVISIBLE);
                imageFallbackView.setVisibility(View.VISIBLE);
                ActivityCompat.finishAfterTransition(ZoomImageActivity.this);
            }
        });
        // Caps pinch zoom at a scale of 3.0.
        this.zoomImageView.setMaxScale(3.0F);
        // When a shared-element enter transition exists, the zoomable view is only loaded after it
        // finishes, so the transition animates the light preview rather than the tiled view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.getWindow() != null && this.getWindow().getSharedElementEnterTransition() != null) {
            this.getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    zoomImageView.setImage(ImageSource.uri(savePath));
                    imageFallbackView.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    // The visibility check keeps a cancel that arrives after the swap from loading
                    // the image a second time.
                    if (imageFallbackView.getVisibility() == View.VISIBLE) {
                        zoomImageView.setImage(ImageSource.uri(savePath));
                        imageFallbackView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            // Without a shared-element transition, the zoomable view is loaded and the preview
            // hidden right away.
            this.zoomImageView.setImage(ImageSource.uri(savePath));
            this.imageFallbackView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Swapping before super.onBackPressed lets the return transition run on the plain preview.
        this.zoomImageView.setVisibility(View.INVISIBLE);
        this.imageFallbackView.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both matching ids do the same swap and close; any other id does nothing here.
        if (v.getId() == EditorIds.zoomContainer) {
            zoomImageView.setVisibility(View.INVISIBLE);
            imageFallbackView.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        } else if (v.getId() == EditorIds.zoomScaleView) {
            zoomImageView.setVisibility(View.INVISIBLE);
            imageFallbackView.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        }
    }
}

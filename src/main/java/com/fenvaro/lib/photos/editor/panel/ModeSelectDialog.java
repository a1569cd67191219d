/*
 * Shows a full-screen, top-anchored dialog for switching the photo editor among collage, free,
 * poster and splicing modes. The constructor only stores the launch parameters and color mode.
 * onCreate inflates and binds the views, then updateLayout marks the current mode, animates the
 * panel in and applies colors. Picking a different mode notifies the optional OnLaunchListener,
 * builds an EditorConfig from the stored fields, starts the editor, dismisses the dialog and
 * finishes the host activity; free and poster first pass through EditorUtils.showEditorDialog,
 * which can cancel the switch.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStyles;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.List;

public class ModeSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Private copy of the caller's URIs, passed unchanged to every EditorConfig.Builder this
     * dialog builds.
     */
    private ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Always overwritten in the constructor with "WHITE" or "DEFAULT"; applyColors and the
     * builders' setEditorStyle read it.
     */
    private String colorMode = "Default";
    /**
     * Stays black unless the constructor sees white mode; applyColors applies it to the four icons
     * and labels only in non-default mode.
     */
    private int tintColor = Color.BLACK;
    private LinearLayout panelLayout, closeLayout, collageLayout, freeLayout, posterLayout, splicingLayout;
    private View contentView;
    private LayoutInflater layoutInflater;
    private Activity activity;
    private boolean animating;
    private AppCompatImageView rotatedView, freeImage, collageImage, posterImage, splicingImage;
    private AppCompatImageView iconFirst, iconSecond, iconThird, iconFourth;
    private AppCompatTextView labelFirst, labelSecond, labelThird, labelFourth;
    private OnLaunchListener launchListener;
    private String editorType = "photoEditor";
    private String sourceName, prefix, tag, title, dirName, extra;
    /**
     * Constructor parameter i ends up here and is passed to setJumpAppIcon and showEditorDialog;
     * -1 is only the field initializer.
     */
    private int limit = -1;
    private boolean keepOriginal = false;
    /**
     * The mode the editor is already in; choosing it again only dismisses. When null, updateLayout
     * marks no mode image and every mode choice counts as a switch.
     */
    private EditorCallback.LayoutType category;

    public interface OnLaunchListener {
        void onLaunch();
    }

    /**
     * Stores the arguments under the field names shown, so a maintainer must follow each one by
     * field: intentUri becomes sourceName, from becomes prefix, action becomes tag, downloadTip
     * becomes title, tipTitle becomes dirName and content becomes extra. uris must not be null,
     * because ArrayList.addAll throws NullPointerException on a null collection.
     */
    public ModeSelectDialog(Activity activity, List<Uri> uris, EditorCallback.LayoutType layoutType, AppCompatImageView ulRotatedView, EditorCallback.ColorMode mode, String type, String intentUri, String from, String action, String downloadTip, String content, int i, String tipTitle, boolean keepOld) {
        super(activity, EditorStyles.mode_select_dialog_theme);
        this.activity = activity;
        this.editorType = type;
        this.sourceName = intentUri;
        this.prefix = from;
        this.tag = action;
        this.title = downloadTip;
        this.dirName = tipTitle;
        this.extra = content;
        this.limit = i;
        this.keepOriginal = keepOld;
        imageUris.clear();
        this.imageUris.addAll(uris);
        this.category = layoutType;
        this.rotatedView = ulRotatedView;
        // Any mode other than WHITE, including null, maps to "DEFAULT".
        this.colorMode = mode == EditorCallback.ColorMode.WHITE ? "WHITE" : "DEFAULT";
        if (mode == EditorCallback.ColorMode.WHITE) {
            tintColor = activity.getResources().getColor(ColorRes.white_mode_tint_color);
            activity.getResources().getColor(ColorRes.white_mode_secondary_color);
        }
        // Kept for onCreate, which inflates the layout; no views exist until then.
        this.layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Needs bindViews to have run first, since it touches the mode images and, through
     * animatePanel and applyColors, the panel and item views.
     */
    private void updateLayout() {
        if (category != null) {
            // Exactly one of the four mode images is made visible, marking the current mode;
            // INVISIBLE keeps the other slots' space so the row layout does not shift.
            if (category == EditorCallback.LayoutType.Free) {
                freeImage.setVisibility(View.VISIBLE);
                collageImage.setVisibility(View.INVISIBLE);
                posterImage.setVisibility(View.INVISIBLE);
                splicingImage.setVisibility(View.INVISIBLE);
            } else if (category == EditorCallback.LayoutType.Collage) {
                freeImage.setVisibility(View.INVISIBLE);
                collageImage.setVisibility(View.VISIBLE);
                posterImage.setVisibility(View.INVISIBLE);
                splicingImage.setVisibility(View.INVISIBLE);
            } else if (category == EditorCallback.LayoutType.Poster) {
                freeImage.setVisibility(View.INVISIBLE);
                collageImage.setVisibility(View.INVISIBLE);
                posterImage.setVisibility(View.VISIBLE);
                splicingImage.setVisibility(View.INVISIBLE);
            } else if (category == EditorCallback.LayoutType.Splicing) {
                freeImage.setVisibility(View.INVISIBLE);
                collageImage.setVisibility(View.INVISIBLE);
                posterImage.setVisibility(View.INVISIBLE);
                splicingImage.setVisibility(View.VISIBLE);
            }
        }
        animatePanel(true);
        // Runs after the visibility choice above, so in collageSplicing mode applyColors overrides
        // whatever was set on the poster and free images.
        applyColors();
    }

    /**
     * Must run before updateLayout or any click, because those read these fields without null
     * checks; every view id here must exist in the inflated dialog_mode_select layout.
     */
    private void bindViews() {
        collageImage = contentView.findViewById(EditorIds.iv_mode_collage);
        freeImage = contentView.findViewById(EditorIds.iv_mode_free);
        collageLayout = contentView.findViewById(EditorIds.ll_mode_collage);
        freeLayout = contentView.findViewById(EditorIds.ll_mode_free);
        panelLayout = contentView.findViewById(EditorIds.ll_mode_panel);
        closeLayout = contentView.findViewById(EditorIds.ll_mode_close);
        posterLayout = contentView.findViewById(EditorIds.ll_mode_poster);
        splicingLayout = contentView.findViewById(EditorIds.ll_mode_splicing);
        posterImage = contentView.findViewById(EditorIds.iv_mode_poster);
        iconFirst = contentView.findViewById(EditorIds.iv_mode_icon_first);
        labelFirst = contentView.findViewById(EditorIds.tv_mode_label_first);
        iconSecond = contentView.findViewById(EditorIds.iv_mode_icon_second);
        labelSecond = contentView.findViewById(EditorIds.tv_mode_label_second);
        iconThird = contentView.findViewById(EditorIds.iv_mode_icon_third);
        labelThird = contentView.findViewById(EditorIds.tv_mode_label_third);
        iconFourth = contentView.findViewById(EditorIds.iv_mode_icon_fourth);
        labelFourth = contentView.findViewById(EditorIds.tv_mode_label_fourth);
        splicingImage = contentView.findViewById(EditorIds.iv_mode_splicing);
        // The dialog itself handles every click, and onClick tells the sources apart by view id;
        // image and its surrounding layout share one branch.
        closeLayout.setOnClickListener(this);
        collageImage.setOnClickListener(this);
        freeImage.setOnClickListener(this);
        posterImage.setOnClickListener(this);
        collageLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        // The panel container dismisses the dialog like the close area; the mode items are
        // registered too, so their clicks are handled by their own branches.
        panelLayout.setOnClickListener(this);
        posterLayout.setOnClickListener(this);
        splicingLayout.setOnClickListener(this);
    }

    /**
     * Slides, fades and shows or hides the mode panel over 500 ms; show true shows it, false hides
     * it. For example, with a 100 px offset, showing moves translationY from -100 to 0 and hiding
     * moves it from 0 to -100.
     */
    private void animatePanel(final boolean show) {
        // Read in pixels, so the slide distance follows the screen density.
        final int offset = activity.getResources().getDimensionPixelOffset(EditorDimens.mode_panel_translation);
        // The int bounds are widened to float; with an offset of 100 px, showing animates -100f to
        // 0f and hiding animates 0f to -100f.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(show ? -offset : 0, show ? 0 : -offset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // Cleared on every frame and set again below only on the frame that lands on the
                // end value, so it ends true once the slide is complete.
                animating = false;
                panelLayout.setTranslationY(value);
                // When showing, the first frame sits at -offset and makes the panel visible before
                // it slides down; when hiding, the last frame reaches -offset and removes it with
                // GONE.
                if (value == -offset) {
                    if (show) {
                        panelLayout.setVisibility(View.VISIBLE);
                    } else {
                        panelLayout.setVisibility(View.GONE);
                    }
                }
                if (show && value == 0 || !show && value == -offset) {
                    animating = true;
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
            }
        });
        // Fades the panel in from 0 to 1 or out from 1 to 0 over the same 500 ms as the slide.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                panelLayout.setAlpha(alpha);
            }
        });

        // Runs between 0 and 0.9 and also writes the panel's alpha on each of its frames.
        ValueAnimator bkgAnimator = ValueAnimator.ofFloat(show ? 0f : 0.9f, show ? 0.9f : 0f);
        bkgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                panelLayout.setAlpha(alpha);
                // Alpha 0 is reached on the first frame when showing and on the last when hiding,
                // which here sets VISIBLE or GONE to match, as the slide animator does at -offset.
                boolean visible = alpha != 0;
                if (!visible) {
                    if (show) {
                        panelLayout.setVisibility(View.VISIBLE);
                    } else {
                        panelLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // All three animators share one duration and are started back to back, so they run
        // together without an AnimatorSet.
        valueAnimator.setDuration(500L);
        alphaAnimator.setDuration(500L);
        bkgAnimator.setDuration(500L);
        valueAnimator.start();
        alphaAnimator.start();
        bkgAnimator.start();
    }

    /**
     * Recolors only in non-default color mode: the four mode item backgrounds get the white-mode
     * drawable, and the four icons and labels get tintColor.
     */
    private void applyColors() {
        if (!"DEFAULT".equals(colorMode)) {
            collageLayout.setBackground(getContext().getResources().getDrawable(EditorDrawables.mode_item_background_white));
            freeLayout.setBackground(getContext().getResources().getDrawable(EditorDrawables.mode_item_background_white));
            posterLayout.setBackground(getContext().getResources().getDrawable(EditorDrawables.mode_item_background_white));
            splicingLayout.setBackground(getContext().getResources().getDrawable(EditorDrawables.mode_item_background_white));
            iconFirst.setColorFilter(tintColor);
            labelFirst.setTextColor(tintColor);
            iconSecond.setColorFilter(tintColor);
            labelSecond.setTextColor(tintColor);
            iconThird.setColorFilter(tintColor);
            labelThird.setTextColor(tintColor);
            iconFourth.setColorFilter(tintColor);
            labelFourth.setTextColor(tintColor);
        }

        // 接入特殊处理
        if ("collageSplicing".equals(editorType)) {
            if (EditorUtils.isAppInstalled(activity, sourceName)) { // 接入的App已安装时，不显示布局图标
                posterImage.setVisibility(View.GONE);
                freeImage.setVisibility(View.GONE);
            } else {
                // When the named app is not installed, both images show the same collage splicing
                // icon.
                posterImage.setImageResource(DrawableRes.mode_collage_splicing_icon);
                freeImage.setImageResource(DrawableRes.mode_collage_splicing_icon);
                posterImage.setVisibility(View.VISIBLE);
                freeImage.setVisibility(View.VISIBLE);
            }

            // Default mode tints these two images white and every other mode tints them black,
            // using fixed colors instead of tintColor.
            if ("DEFAULT".equals(colorMode)) {
                posterImage.setColorFilter(Color.WHITE);
                freeImage.setColorFilter(Color.WHITE);

            } else {
                posterImage.setColorFilter(Color.BLACK);
                freeImage.setColorFilter(Color.BLACK);
            }
        }
    }

    /**
     * The listener is called just before a new editor is started, and never on paths that only
     * dismiss; it may be null.
     */
    public void setListener(OnLaunchListener onLaunchListener) {
        launchListener = onLaunchListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Collage does not consult EditorUtils.showEditorDialog, sets the eraser option and sets
        // no editor type, unlike the free, poster and splicing branches.
        if (id == EditorIds.iv_mode_collage || id == EditorIds.ll_mode_collage) {
            // If activity or imageUris is null, or collage is already the current mode, the dialog
            // just closes.
            if (activity != null && imageUris != null && category != EditorCallback.LayoutType.Collage) {
                if (null != launchListener) {
                    launchListener.onLaunch();
                }
                EditorConfig.Builder builder = new EditorConfig.Builder(activity);
                builder.setImageUris(imageUris);
                builder.setContainEraser(true);
                builder.setEditorStyle(colorMode);
                builder.setFunctionType(editorType);
                builder.setIntentFrom(prefix);
                builder.setIntentUri(sourceName);
                builder.setIntentAction(dirName);
                builder.setJumpAppIcon(limit);
                builder.setJumpAppTipTitle(extra);
                builder.setDownloadTipContent(title);
                builder.setDownloadTipTitle(tag);
                // Whether the editor follows the system setting comes from
                // EditorConfig.isEnabled() at click time, not from a constructor argument.
                builder.setFollowSystem(EditorConfig.isEnabled());
                EditorConfig.EditorLauncher launcher = builder.build();
                launcher.start();
                // The dialog is dismissed before the host activity is finished, so it is no longer
                // showing when its activity ends.
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == EditorIds.iv_mode_free || id == EditorIds.ll_mode_free) {
            // showEditorDialog decides whether the free editor may open now; when it returns false
            // the rotated view is reset to 0 degrees, the dialog closes, and no editor starts.
            if (!EditorUtils.showEditorDialog(activity, editorType, sourceName, prefix, tag, title, imageUris, extra, limit, "Free", dirName, keepOriginal)) {
                if (null != rotatedView) {
                    rotatedView.setRotation(0);
                }
                dismiss();
                return;
            }
            // Reached only after showEditorDialog returned true; choosing free while already in
            // free mode still just dismisses.
            if (activity != null && imageUris != null && category != EditorCallback.LayoutType.Free) {
                if (null != launchListener) {
                    launchListener.onLaunch();
                }
                EditorConfig.Builder builder = new EditorConfig.Builder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(colorMode);
                builder.setEditorType("Free");
                builder.setIntentFrom(prefix);
                builder.setIntentUri(sourceName);
                builder.setIntentAction(dirName);
                builder.setJumpAppIcon(limit);
                builder.setJumpAppTipTitle(extra);
                builder.setDownloadTipContent(title);
                builder.setDownloadTipTitle(tag);
                builder.setFunctionType(editorType);
                builder.setFollowSystem(EditorConfig.isEnabled());
                EditorConfig.EditorLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == EditorIds.ll_mode_close || id == EditorIds.ll_mode_panel) {
            // Resets the caller's rotated view to 0 degrees when the dialog closes here; the plain
            // dismiss paths in the mode branches leave it as it is.
            if (null != rotatedView) {
                rotatedView.setRotation(0);
            }
            dismiss();
        } else if (id == EditorIds.ll_mode_poster || id == EditorIds.iv_mode_poster) {
            // Same gate as the free branch, with "Poster" passed as the mode name.
            if (!EditorUtils.showEditorDialog(activity, editorType, sourceName, prefix, tag, title, imageUris, extra, limit, "Poster", dirName, keepOriginal)) {
                if (null != rotatedView) {
                    rotatedView.setRotation(0);
                }
                dismiss();
                return;
            }
            if (activity != null && imageUris != null && category != EditorCallback.LayoutType.Poster) {
                if (null != launchListener) {
                    launchListener.onLaunch();
                }
                EditorConfig.Builder builder = new EditorConfig.Builder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(colorMode);
                builder.setEditorType("Poster");
                builder.setFunctionType(editorType);
                builder.setIntentFrom(prefix);
                builder.setIntentUri(sourceName);
                builder.setIntentAction(dirName);
                builder.setJumpAppIcon(limit);
                builder.setJumpAppTipTitle(extra);
                builder.setDownloadTipContent(title);
                builder.setDownloadTipTitle(tag);
                builder.setFollowSystem(EditorConfig.isEnabled());
                EditorConfig.EditorLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == EditorIds.ll_mode_splicing || id == EditorIds.iv_mode_splicing) {
            // Splicing starts without the showEditorDialog gate, otherwise matching the poster
            // branch's builder settings with type "Splicing".
            if (activity != null && imageUris != null && category != EditorCallback.LayoutType.Splicing) {
                if (null != launchListener) {
                    launchListener.onLaunch();
                }
                EditorConfig.Builder builder = new EditorConfig.Builder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(colorMode);
                builder.setEditorType("Splicing");
                builder.setFunctionType(editorType);
                builder.setIntentFrom(prefix);
                builder.setIntentUri(sourceName);
                builder.setIntentAction(dirName);
                builder.setJumpAppIcon(limit);
                builder.setJumpAppTipTitle(extra);
                builder.setDownloadTipContent(title);
                builder.setDownloadTipTitle(tag);
                builder.setFollowSystem(EditorConfig.isEnabled());
                EditorConfig.EditorLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        contentView = layoutInflater.inflate(EditorLayouts.dialog_mode_select, null);
        // Must come before setContentView, because the platform throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        final Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Width and height are set to the full display size in pixels so the transparent window
        // covers the screen; gravity TOP anchors it under the status bar area.
        attributes.width = displayMetrics.widthPixels;
        attributes.height = displayMetrics.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(attributes);
        // A touch outside the window cancels the dialog without going through onClick, so the
        // rotated view is not reset on that path.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // bindViews must run before updateLayout, which uses the bound views and starts the show
        // animation.
        bindViews();
        updateLayout();
    }

    /**
     * Adds nothing to the superclass behavior; the running animators are not cancelled here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.k0;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.EditorMode;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.ColorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.MenuFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.viewmodel.LayoutViewModel;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.google.android.gms.ads.AdView;
import app.shop.listener.RetryListener;
import app.sticker.picker.StickerPickerFragment;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity
        implements EditorCallback, BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener
        , BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    private String title;
    private String albumTag;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private IntKeyMap<EditorLayout> effectList;
    private IntKeyMap<LayoutConfig> filterList;
    private ProgressBar progressBar;
    private IntKeyMap<PosterLayout> filterDataSource;
    private IntKeyMap<Layout2> bitmapPagerAdapter;
    private Layout2 currentBitmapItem;
    private String initSelectPath;
    EditorGestureFrameLayout gestureLayout;
    private FreeEffectSplicingLayer collageController;
    private CropperBase editorConfig;
    private BackgroundLayer2 freeLayoutController;
    private LayerStack imageProcessor;
    private String stickerGroupName;
    private EditorHelper editorHelper;
    private PosterLayer2 editorTool;
    private RetryListener cropResultHolder;
    ImageButton redoButton;
    private SplicingLayer brushTool;
    ImageButton redoButton2;
    private BackgroundLayer3 collagePanel;
    private int currentPageIndex;
    private AppCompatImageView toolIcon;
    private CollageLayer adjustPanel;
    private CurveView curveView;
    private SingleImageView adjustController;
    private CropControllerView cropControllerView;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    EditorScrollView scrollView;
    private MenuFragment menuFragment;
    private RatioFragment toolFragment;
    private BorderSettingsFragment borderFragment;
    private CollageLayoutFragment adjustFragment;
    private EffectSettingsFragment pendingFragment;
    private FrameLayout topContainer2;
    private ColorFragment colorFragment;
    private AdView adView;
    private BackgroundFragment backgroundFragment;
    FrameLayout fragmentContainer;
    FrameLayout bottomContainer4;
    private FrameLayout flipContainer;
    private FrameLayout bottomContainer5;
    private WhiteBalanceFragment whiteBalanceFragment;
    private int baseHeight;
    private Fragment currentFragment;
    private ArrayList<Uri> imageUris;
    private String backgroundImagePath;
    private int currentIndex;
    private String sourcePath;
    private String savePath;
    private Fragment activeFragment2 = null;
    EditorMode editMode = EditorMode.None;
    private ColorMode displayMode = ColorMode.DEFAULT;
    private String defaultName = "photoEditor";
    private boolean hasSaved = false;
    private boolean animationDone = false;
    private boolean finishing = false;
    private boolean hasEdited = false;
    private long lastClickTime = 0;
    private int backgroundColor = Color.BLACK;
    private int barColorInt = Color.WHITE;
    private int deviceLevel = 3;
    private boolean layoutInitLoad = true;

    /**
     * Slides the main panel down and docks the given fragment in bottom_fragment_container4;
     * unlike the other two panel openers, the new container is not slid up here, because
     * SlideInListener drives the rest of the animation.
     */
    private void animateFragmentIn(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.cancelGesture();
        }
        currentFragment = fragment;
        // The early return comes after scaling is turned off and currentFragment is set, so those
        // two changes stay in effect even when the fragment is not added again.
        if (fragment.A2() || fragment.J2()) return;
        // The container is kept invisible until the listener reveals it, so the fragment is not
        // seen over the main panel while that panel is still moving down.
        bottomContainer4.setAlpha(0);
        FragmentTransaction bottomTransaction = fragmentManager.l();
        bottomTransaction.b(R.id.bottom_fragment_container4, fragment);
        bottomTransaction.l();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        // The duration grows with the panel height at 0.8 ms per pixel, so a 500 px panel slides
        // in 400 ms.
        final int animTime = (int) (fragmentContainer.getHeight() * 0.8f);
        animator.setDuration(animTime);
        animator.addUpdateListener(new SlideInListener(this, fragment));
        animator.start();
    }

    /**
     * Opens a fragment in bottom_fragment_container5 in two phases: the main panel slides down out
     * of view, then the new container slides up from below.
     */
    private void showBottomPanel(Fragment fragment) {
        editorView.setCanScale(false);
        currentFragment = fragment;
        // The container is made visible but fully transparent, so it can be laid out and measured
        // before it is shown.
        bottomContainer5.setAlpha(0);
        bottomContainer5.setVisibility(View.VISIBLE);
        FragmentTransaction bottomTransaction = fragmentManager.l();
        bottomTransaction.b(R.id.bottom_fragment_container5, fragment);
        bottomTransaction.j();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        // The duration is one millisecond per pixel of panel height, so a 600 px panel hides in
        // 600 ms.
        final int animTime = fragmentContainer.getHeight();
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                fragmentContainer.setTranslationY(value);
                // once the main panel is fully hidden, slide the new panel up
                if (value == fragmentContainer.getHeight() * 1.0f) {
                    bottomContainer5.setAlpha(1.0f);
                    // The container is moved a full height down before it becomes visible, so the
                    // first frame does not flash it in its resting place.
                    bottomContainer5.setTranslationY(bottomContainer5.getHeight());
                    ValueAnimator transAnim = ValueAnimator.ofFloat(bottomContainer5.getHeight() * 1.0f, 0f);
                    transAnim.setDuration(400L);
                    transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (float) animation.getAnimatedValue();
                            bottomContainer5.setTranslationY(translation);
                        }
                    });
                    transAnim.start();
                }
            }
        });
        animator.start();
        // The redo buttons and the tool icon belong to the main toolbar, so they are hidden while
        // a secondary panel covers it.
        redoButton2.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        toolIcon.setVisibility(View.GONE);
    }

    /**
     * Builds the image layers for the current edit mode. Poster, splicing, collage and free
     * layouts arrive asynchronously from LayoutViewModel, sized by the number of images. A single
     * image is loaded right away. With no URIs, nothing is loaded and the progress bar stays
     * visible.
     */
    private void loadEditorLayout() {
        if (imageUris == null) return;
        if (editMode == EditorMode.Poster) {
            k0.b(this).a(LayoutViewModel.class)
                    .getPosterLayouts(imageUris.size())
                    .observe(this, new Observer<IntKeyMap<PosterLayout>>() {
                        @Override
                        public void onChanged(IntKeyMap<PosterLayout> posterLayouts) {
                            // Null or empty emissions are ignored, so the progress bar stays up
                            // until a non-empty map arrives.
                            if (posterLayouts != null && posterLayouts.size() > 0) {
                                filterDataSource = posterLayouts;
                                PosterLayout posterLayout = posterLayouts.valueAt(0);
                                int posterWidth = posterLayout.getWidth();
                                int posterHeight = posterLayout.getHeight();
                                if (editorView != null)
                                    editorView.setRadio(posterWidth * 1.0f / posterHeight);

                                // The poster layer is created and added to the stack only on the
                                // first emission. Later emissions reuse it without passing it the
                                // new first layout.
                                if (editorTool == null) {
                                    editorTool = new PosterLayer2(PhotoEditorActivity.this, editorConfig);
                                    editorTool.setPosterLayout(posterLayout);
                                    editorTool.setImageUris(imageUris);
                                    editorTool.setTouchListener(brushTouchListener);
                                    imageProcessor.addLayer(editorTool);
                                }
                                int size = imageUris.size();
                                String path = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_" + size + "_1" + ".webp";
                                openTextTask(path, posterWidth, posterHeight, posterLayout);
                                openPosterLayout();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if (editMode == EditorMode.Splicing) {
            k0.b(this).a(LayoutViewModel.class)
                    .getSplicingLayouts(imageUris.size())
                    .observe(this, new Observer<IntKeyMap<Layout2>>() {
                        @Override
                        public void onChanged(IntKeyMap<Layout2> layout2IntKeyMap) {
                            if (layout2IntKeyMap != null && layout2IntKeyMap.size() > 0) {
                                // The whole map is kept so other layouts can be chosen later, and
                                // the first entry becomes the current item.
                                bitmapPagerAdapter = layout2IntKeyMap;
                                Layout2 layout = layout2IntKeyMap.valueAt(0);
                                currentBitmapItem = layout;

                                int width = layout.getWidth();
                                int height = layout.getHeight();

                                if (editorView != null)
                                    editorView.setRadio(width * 1.0f / height);

                                // As with the poster layer, the splicing layer is built and added
                                // only once per activity.
                                if (brushTool == null) {
                                    brushTool = new SplicingLayer(PhotoEditorActivity.this, editorConfig);
                                    brushTool.setSplicingLayout(layout, false);
                                    brushTool.setImageUris(imageUris);
                                    brushTool.setTouchListener(maskTouchListener);
                                    imageProcessor.addLayer(brushTool);
                                }
                                int size1 = imageUris.size();
                                // The asset path follows the same pattern as the poster one, for
                                // example two images gives
                                // splicingCollage2/highRes/splicing_2_1.webp.
                                String path = "file:///android_asset/editor_splicings/splicingCollage" + size1 + "/highRes/splicing_" + size1 + "_1" + ".webp";
                                openGraffitiTask(path, width, height, layout);
                                // The background layer may not exist yet in splicing mode, so the
                                // layout's background colour and mode are applied only when it
                                // does.
                                if (collagePanel != null) {
                                    collagePanel.setBackgroundColor(layout.getBackgroundColor());
                                    collagePanel.setBackgroundMode(layout.getBackgroundMode());
                                }
                                openSplicingLayout();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // This branch handles the Single mode and any mode without its own branch. With an
            // empty URI list, neither the size check nor the one for more than one image matches,
            // so no layer is added.
            if (imageUris.size() == 1) {
                Uri imageUri = imageUris.get(0);
                updateOutputFormat();
                adjustController = new SingleImageView(this, editorConfig);
                // A device level of zero or below uses a fixed 3000 by 3000 cap. Other levels use
                // the editor view's own maximum size.
                if (deviceLevel <= 0) {
                    adjustController.setMaxSize(3000, 3000);
                } else {
                    adjustController.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
                }
                adjustController.setHelper(curveView);
                adjustController.setImageUri(imageUri);
                adjustController.setEditorCallback(this);
                imageProcessor.addLayer(adjustController);
                // The crop view may be absent, so crop parameter changes reach the image layer
                // only when it exists.
                if (cropControllerView != null)
                    cropControllerView.setOnCropParamsChangeListener(adjustController);
                // A sticker group given at start opens the sticker picker directly once the image
                // layer is in place.
                if (stickerGroupName != null) {
                    openStickerPicker(stickerGroupName);
                }
                progressBar.setVisibility(View.GONE);
            } else if (imageUris.size() > 1) {
                if (editMode == EditorMode.Collage) {
                    k0.b(this).a(LayoutViewModel.class)
                            .getCollageLayouts(imageUris.size())
                            .observe(this, editorLayoutIntKeyMap -> {
                                if (editorLayoutIntKeyMap != null && editorLayoutIntKeyMap.size() > 0) {
                                    effectList = editorLayoutIntKeyMap;
                                    EditorLayout editorLayout = editorLayoutIntKeyMap.valueAt(0);
                                    // Unlike the poster and splicing branches, a new collage layer
                                    // is built and added on every non-empty emission.
                                    adjustPanel = new CollageLayer(PhotoEditorActivity.this, editorConfig);
                                    adjustPanel.setCollageLayout(editorLayout);
                                    adjustPanel.setImageUris(imageUris);
                                    adjustPanel.setTouchListener(shapeTouchListener);
                                    imageProcessor.addLayer(adjustPanel);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else if (editMode == EditorMode.Free) {
                    k0.b(this).a(LayoutViewModel.class)
                            .getFreeLayouts(imageUris.size())
                            .observe(this, new Observer<IntKeyMap<LayoutConfig>>() {
                                @Override
                                public void onChanged(IntKeyMap<LayoutConfig> layoutConfigIntKeyMap) {
                                    if (layoutConfigIntKeyMap != null && layoutConfigIntKeyMap.size() > 0) {
                                        LayoutConfig layoutConfig = layoutConfigIntKeyMap.valueAt(0);
                                        filterList = layoutConfigIntKeyMap;
                                        // The free layer is built with the application context,
                                        // not the activity.
                                        collageController = new FreeEffectSplicingLayer(getApplicationContext(), editorConfig);
                                        collageController.setTouchHandler(layerCallback);
                                        collageController.setImageUris(imageUris);
                                        collageController.applyLayout(layoutConfig);
                                        imageProcessor.addLayer(collageController);
                                        // This is the default background, used unless an initial
                                        // path was supplied.
                                        String path = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";

                                        // the initially selected background is only used on the first load
                                        if (layoutInitLoad && !TextUtils.isEmpty(initSelectPath)) {
                                            // The flag is cleared here, so later emissions fall
                                            // back to the default asset background.
                                            layoutInitLoad = false;
                                            path = initSelectPath;
                                        }
                                        FreeBackgroundItem backgroundItem;
                                        // An existing background layer is reconfigured in place,
                                        // so the stack holds only one. Draw order 1 places it at
                                        // that slot.
                                        if (freeLayoutController != null) {
                                            freeLayoutController.setShowColor(false);
                                            freeLayoutController.setCustomImage(false);
                                            freeLayoutController.setUri(path);
                                            freeLayoutController.setDrawOrder(1);
                                            backgroundItem = freeLayoutController.createPathLayer(path);
                                        } else {
                                            freeLayoutController = new BackgroundLayer2(PhotoEditorActivity.this, editorConfig);
                                            freeLayoutController.setShowColor(false);
                                            freeLayoutController.setCustomImage(false);
                                            freeLayoutController.setUri(path);
                                            freeLayoutController.setDrawOrder(1);
                                            backgroundItem = freeLayoutController.createPathLayer(path);
                                            boolean added = imageProcessor.addLayer(freeLayoutController);
                                            if (added) {
                                                // Visibility is updated only when the stack accepts
                                                // the newly added layer.
                                                imageProcessor.updateVisibility(1);
                                            }
                                        }
                                        // A gesture is attached only when a background item could
                                        // be created from the path.
                                        if (backgroundItem != null) {
                                            addGesture(backgroundItem);
                                        }
                                    }
                                    // Unlike the other branches, the progress bar is hidden even
                                    // for a null or empty emission.
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                }
            }
        }
    }

    /**
     * This works like showBottomPanel but uses bottom_fragment_container. In Single mode it also
     * stops gestures on the image so touches go to the panel.
     */
    private void animateSettingsIn(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.cancelGesture();
        }
        currentFragment = fragment;
        flipContainer.setAlpha(0);
        flipContainer.setVisibility(View.VISIBLE);
        FragmentTransaction bottomTransaction = fragmentManager.l();
        bottomTransaction.b(R.id.bottom_fragment_container, fragment);
        bottomTransaction.j();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        final int animTime = fragmentContainer.getHeight();
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                fragmentContainer.setTranslationY(value);
                // once the main panel is fully hidden, slide the new panel up
                if (value == fragmentContainer.getHeight() * 1.0f) {
                    flipContainer.setAlpha(1.0f);
                    flipContainer.setTranslationY(flipContainer.getHeight());
                    ValueAnimator transAnim = ValueAnimator.ofFloat(flipContainer.getHeight() * 1.0f, 0f);
                    transAnim.setDuration(400L);
                    transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (float) animation.getAnimatedValue();
                            flipContainer.setTranslationY(translation);
                        }
                    });
                    transAnim.start();
                }
            }
        });
        animator.start();

        redoButton2.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        toolIcon.setVisibility(View.GONE);
    }

    /**
     * Opens the sticker picker styled with the current colour mode, background colour and bar
     * colour.
     */
    private void openStickerPicker(String tag2) {
        final StickerPickerFragment fragment = StickerPickerFragment.newInstance(tag2);
        fragment.setBackgroundStyle(displayMode.toString(), backgroundColor, barColorInt);
        // The fragment is recorded before the panel animation starts, so it is already set while
        // the picker is shown.
        activeFragment2 = fragment;
        setCropResult(fragment);
        animateSettingsIn(fragment);
        int size = imageProcessor.size();
        // Every sticker layer in the stack, not just the first, receives cropResultHolder.
        for (int i = 0; i < size; i++) {
            ImageLayer imageLayer = imageProcessor.getLayer(i);
            if (imageLayer instanceof StickerLayer) {
                ((StickerLayer) imageLayer).updateElements(cropResultHolder);
            }
        }
    }


    /**
     * The fields are cleared even when removeFragment skips the removal, so any fragment still
     * attached is no longer referenced here.
     */
    private void releaseFragments() {
        removeFragment(currentFragment);
        removeFragment(borderFragment);
        removeFragment(adjustFragment);
        removeFragment(toolFragment);
        removeFragment(colorFragment);
        removeFragment(backgroundFragment);
        currentFragment = null;
        borderFragment = null;
        adjustFragment = null;
        toolFragment = null;
        colorFragment = null;
        backgroundFragment = null;
    }

    private void removeFragment(Fragment fragment) {
        // Nothing is removed while pendingFragment is set or before fragmentManager exists. Null
        // fragments are ignored.
        if (fragment != null && fragmentManager != null && pendingFragment == null) {
            FragmentTransaction transaction = fragmentManager.l();
            transaction.q(fragment);
            transaction.j();
        }
    }

}

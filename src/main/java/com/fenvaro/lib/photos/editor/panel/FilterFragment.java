/*
 * Builds a strip of blend previews for a second photo laid over the picture being edited, and
 * passes the chosen blend, intensity and mode to the host editor. onCreate cuts the host's first
 * picture to a square thumbnail and starts LoadFiltersTask. That task loads the picked photo
 * through Glide in the background, makes one ImageLayer per filter name with its matching
 * Xfermode, and paints the overlay onto a copy of the thumbnail for each one. The picker result
 * hands the path to the host's AdjustCallback and reruns the task, and after that thumbnail taps,
 * the seek bar and the radio group feed filterParams and the callback. Apply sends the params and
 * finishes through a delayed handler message, while cancel, or leaving without choosing, puts the
 * host's layers back.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.ThumbnailTextAdapter;
import com.fenvaro.lib.photos.editor.layout.AdjustCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.model.ImageLayer;
import com.fenvaro.photos.imagefilters.ImageFilterDualExposure;
import com.fenvaro.photos.imageprocs.history.EditState;
import app.item.TimedItem;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Acts as its own listener for clicks, the mode radio group, thumbnail taps and the intensity bar,
 * so every UI event arrives in one of the callbacks below.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ThumbnailTextAdapter.OnThumbnailClickListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView recyclerView;
    private AppCompatImageView showFiltersButton;
    private AppCompatImageView showOptionsButton;
    private AppCompatImageButton closeButton;
    private AppCompatImageButton applyButton;
    private RadioGroup modeGroup;
    private AppCompatRadioButton firstModeRadio;
    private AppCompatRadioButton secondModeRadio;
    private AppCompatRadioButton thirdModeRadio;
    private AppCompatSeekBar intensitySeekBar;
    private AppCompatTextView intensityText;
    private AppCompatImageView previewImage;
    private AppCompatTextView statusText;
    private LinearLayout seekLayout;
    private View contentView;
    private ProgressBar progressBar;
    /**
     * Layer for the row at selectedIndex; it is reassigned whenever filterItems is rebuilt or a
     * thumbnail is tapped.
     */
    private ImageLayer selectedItem;
    private List<ImageLayer> filterItems = new ArrayList<>();
    /**
     * Seven labels set in onCreate; their order must match blendModes, since buildFilterItems
     * pairs the two arrays by index.
     */
    private String[] filterNames;
    private ThumbnailTextAdapter adapter;
    private FilterHandler handler;
    /**
     * Blend strength on a 0–255 scale; 204 is 80 percent of 255, matching the seek bar's starting
     * progress of 80.
     */
    private int intensity = 204;
    /**
     * Last mode picked in the radio group, 1 or 2; the third option leaves it unchanged.
     */
    private int modeIndex = 1;
    private int selectedIndex = 0;
    private AppCompatTextView titleText;
    private AppCompatTextView footerText;
    private Paint paint;
    private ConstraintLayout rootLayout;

    private com.bumptech.glide.request.RequestOptions requestOptions;
    private com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder;
    /**
     * One params object that collects the picked path, intensity and blend index, and is handed to
     * the AdjustCallback on thumbnail taps, on task completion and on apply.
     */
    private ImageFilterDualExposure.Params filterParams = new ImageFilterDualExposure.Params();
    /**
     * Edge length in pixels of the square source thumbnail and of each Glide overlay.
     */
    private int thumbnailSize;
    private EditorCallback editorHost;
    private AdjustCallback filterController;
    private int cornerRadius;
    private Bitmap sourceBitmap;
    /**
     * The picked photo as loaded by Glide, cropped to the square size with rounded corners; it
     * stays null until a path is set and a load succeeds, and a failed load keeps the previous
     * one.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Set by apply or cancel; while it is still false, onDestroyView treats leaving as an abandon
     * and restores the host's layers.
     */
    private boolean confirmed = false;
    private EditorCallback.ColorMode editorTheme = EditorCallback.ColorMode.DEFAULT;
    /**
     * Text and icon tint plus root background; onCreate replaces these defaults from resources
     * only for the WHITE mode.
     */
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    // One blend mode per entry of filterNames; null draws the overlay with plain source-over.
    public Xfermode[] blendModes = new Xfermode[]{null, new PorterDuffXfermode(PorterDuff.Mode.SCREEN), new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN), new PorterDuffXfermode(PorterDuff.Mode.DARKEN), new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), new PorterDuffXfermode(PorterDuff.Mode.ADD), new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)};

    private View emptyHintView;
    private LottieAnimationView animationView;
    private AppCompatTextView hintText;
    /**
     * Path of the photo picked as overlay; null until onActivityResult receives one.
     */
    private String imagePath;

    /**
     * Asks the shop callback listener to show its picker for this fragment with request code 88
     * and a count of 1, and onActivityResult reads the answer under the same code. A missing
     * holder, listener or activity makes it a no-op.
     */
    private void openImagePicker() {
        final ShopCallbackHolder callbacks = ShopCallbackUtil.createHolder();
        if (callbacks != null) {
            ShopCallbackListener listener = callbacks.getListener();
            if (listener != null) {
                if (getActivity() != null) {
                    listener.showFragment(getActivity(), this, 88, 1);
                }
            }
        }
    }

    /**
     * Runs from FilterHandler a second after apply: it hides the progress bar, replaces the host's
     * layers with its current picture list through setLayers, and passes this fragment to
     * attachFragment. Without a host it does nothing and the bar stays shown.
     */
    private void finishEditing() {
        if (editorHost != null) {
            progressBar.setVisibility(View.GONE);
            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                List<EditState> filters = provider.getFilters();
                editorHost.setLayers(filters);
            }
            // the picture carries the blend now, the overlay's layer goes
            if (filterController != null) {
                filterController.setAdjustVisible(false);
            }
            editorHost.attachFragment(this);
        }
    }

    /**
     * Paints the thumb and the track in tintColor; SRC_ATOP keeps each drawable's shape and alpha
     * while swapping its colour, and null drawables are skipped.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Recolours the views for any theme other than DEFAULT and hides the empty hint and the
     * thumbnail labels. It touches bound views and the adapter, so it only works after
     * onViewCreated has set them, which is why it is that method's last step.
     */
    private void applyThemeColors() {
        if (editorTheme != EditorCallback.ColorMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            titleText.setTextColor(tintColor);
            intensityText.setTextColor(tintColor);
            statusText.setTextColor(tintColor);
            previewImage.setColorFilter(tintColor);
            closeButton.setColorFilter(tintColor);
            applyButton.setColorFilter(tintColor);
            footerText.setTextColor(tintColor);
            emptyHintView.setVisibility(View.GONE);
            tintSeekBar(intensitySeekBar);
            adapter.setShowText(false);
        }
    }

    /**
     * Stores the base picture that every layer is drawn from; the next buildFilterItems run reads
     * it.
     */
    public void setSourceBitmap(final Bitmap source) {
        sourceBitmap = source;
    }

    /**
     * Runs inside LoadFiltersTask.doInBackground, so the blocking Future.get on the Glide request
     * does not stall the UI thread. For each filter name it makes a layer that shares the source
     * bitmap and the overlay. Each layer also holds its name, the current intensity (kept in the
     * rotation field), the picked path and the blend mode at the same index.
     */
    public void buildFilterItems() {
        // The list is built apart and takes filterItems' place when whole, so a thumbnail click on
        // the UI thread never reads it part-filled.
        List<ImageLayer> items = new ArrayList<>();
        if (imagePath != null) {
            // The options center-crop the picked photo and round its corners at the thumbnailSize
            // square, so the overlay and the source share one size.
            Future<Bitmap> future = requestBuilder.load(this.imagePath).apply(requestOptions).submit();
            try {
                thumbnailBitmap = future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed or interrupted load above only prints its trace; the loop still builds every
        // layer, with no overlay if none was ever loaded.
        for (int i = 0; i < filterNames.length; ++i) {
            ImageLayer layer = new ImageLayer();
            layer.setSourceBitmap(sourceBitmap);
            if (thumbnailBitmap != null) {
                layer.setOverlayBitmap(thumbnailBitmap);
            }
            layer.setLabel(filterNames[i]);
            layer.setRotation(intensity);
            layer.setNote(imagePath);
            layer.setXfermode(blendModes[i]);
            // The opacity field holds the row index, and onThumbnailClick reads it back as the
            // blend mode index for filterParams; for example, the third row gets 2, the LIGHTEN
            // mode.
            layer.setOpacity(i);
            items.add(layer);
        }
        filterItems = items;
        // selectedIndex must stay below the seven layers just built, or get throws.
        selectedItem = filterItems.get(selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The host activity must implement EditorCallback; otherwise editorHost stays null and
        // every host and controller call in this fragment is skipped.
        if (activity instanceof EditorCallback) {
            this.editorHost = (EditorCallback) activity;
        }

        if (this.editorHost != null) {
            this.filterController = this.editorHost.getAdjustCallback();
        }

        if (this.editorHost != null) {
            this.editorTheme = this.editorHost.getColorMode();
        }
        if (editorTheme == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.editor_color);
            backgroundColor = getResources().getColor(ColorRes.editor_color_background);
        }
        filterNames = new String[]{getString(EditorStrings.filter_normal), getString(EditorStrings.filter_bw), getString(EditorStrings.filter_vintage), getString(EditorStrings.filter_fade), getString(EditorStrings.filter_retro), getString(EditorStrings.filter_frozen), getString(EditorStrings.filter_elite)};
        thumbnailSize = getResources().getDimensionPixelSize(EditorDimens.filter_thumbnail);
        // the blend thumbnails are drawn on the picture being edited, cut to their size
        ImageListProvider provider = this.editorHost != null ? this.editorHost.getImageList() : null;
        List<EditState> pictures = provider != null ? provider.getFilters() : null;
        if (pictures != null && !pictures.isEmpty()) {
            // extractThumbnail crops the centre of the first picture to a thumbnailSize square,
            // the rectangle each overlay is later scaled into.
            setSourceBitmap(android.media.ThumbnailUtils.extractThumbnail(pictures.get(0).getBitmap(), thumbnailSize, thumbnailSize));
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // The builder carries empty options; the crop, corners and size from requestOptions are
        // added on each load in buildFilterItems.
        requestBuilder = com.bumptech.glide.Glide.with(this).asBitmap().apply(options);
        cornerRadius = getResources().getDimensionPixelOffset(EditorDimens.corner_radius);
        requestOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius))).override(thumbnailSize, thumbnailSize);
        // The paint is set up before the task starts, since the background thumbnail loop draws
        // with it.
        paint = new Paint();
        paint.setStrokeWidth(1.0F);
        paint.setAntiAlias(true);
        // Alpha 230 of 255 draws every overlay at about 90 percent strength on top of its blend
        // mode.
        paint.setAlpha(230);
        (new LoadFiltersTask()).execute(new String[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.filter_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reaching here with confirmed still false means neither button was used, so the host gets
        // its picture layers back and the adjust controls are re-enabled and hidden, as cancel
        // does, but without attachFragment.
        if (!confirmed && this.editorHost != null) {
            ImageListProvider provider = this.editorHost.getImageList();
            if (provider != null) {
                List<EditState> filters = provider.getFilters();
                this.editorHost.addLayers(filters);
            }
            if (this.filterController != null) {
                this.filterController.setAdjustEnabled(true);
                this.filterController.setAdjustVisible(false);
            }
        }

        // Dropping the controller means a late finishEditing, progress change or task result no
        // longer reaches it once the view is gone.
        if (this.filterController != null) {
            this.filterController = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(EditorIds.recycler_view);
        showFiltersButton = view.findViewById(EditorIds.filters_button);
        showOptionsButton = view.findViewById(EditorIds.options_button);
        closeButton = view.findViewById(EditorIds.cancel_button);
        applyButton = view.findViewById(EditorIds.apply_button);
        modeGroup = view.findViewById(EditorIds.options_group);
        firstModeRadio = view.findViewById(EditorIds.first_button);
        secondModeRadio = view.findViewById(EditorIds.second_button);
        thirdModeRadio = view.findViewById(EditorIds.third_button);
        intensitySeekBar = view.findViewById(EditorIds.mode_seek);
        intensityText = view.findViewById(EditorIds.mode_value);
        previewImage = view.findViewById(EditorIds.preview_image);
        statusText = view.findViewById(EditorIds.status_text);
        emptyHintView = view.findViewById(EditorIds.empty_hint_view);
        progressBar = view.findViewById(EditorIds.progress_bar);
        animationView = view.findViewById(EditorIds.lottie_animation);
        hintText = view.findViewById(EditorIds.hint_text);
        contentView = view.findViewById(EditorIds.content_view);
        seekLayout = view.findViewById(EditorIds.seek_layout);
        rootLayout = view.findViewById(EditorIds.root_layout);
        titleText = view.findViewById(EditorIds.tv_title);
        footerText = view.findViewById(EditorIds.tv_footer);
        modeGroup.setOnCheckedChangeListener(this);
        showFiltersButton.setOnClickListener(this);
        showFiltersButton.setSelected(true);
        showOptionsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        previewImage.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets filterItems as it is at this moment, which may still be the empty
        // initial list; onPostExecute later passes it the finished list through setItems.
        adapter = new ThumbnailTextAdapter(getActivity(), filterItems, thumbnailSize);
        adapter.setTextStyle(editorTheme, tintColor);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(10);
        adapter.setListener(this);
        intensityText.setText(intensity + "");
        if (filterParams != null) {
            filterParams.setIntensity(intensity);
            // Progress 80 of 100 is the same 80 percent that intensity 204 stands for on the 0–255
            // scale.
            intensitySeekBar.setProgress(80);
        }
        handler = new FilterHandler(this);
        // The starting state depends on whether a photo path is already held, which is the case
        // when the view is rebuilt after a pick.
        if (TextUtils.isEmpty(this.imagePath)) {
            statusText.setText(getResources().getString(EditorStrings.select_photo));
            emptyHintView.setVisibility(View.VISIBLE);
            intensitySeekBar.setEnabled(false);
        } else {
            statusText.setText(getResources().getString(EditorStrings.edit_title));
            emptyHintView.setVisibility(View.GONE);
            intensitySeekBar.setEnabled(true);
        }
        // For Arabic the animation is mirrored horizontally by a scale of -1.
        if (Locale.getDefault().getLanguage() != null && "ar".equals(Locale.getDefault().getLanguage().trim())) {
            animationView.setScaleX(-1.0F);
        }

        applyThemeColors();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data is used, and request code 88 is the one openImagePicker
        // passes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 88:
                    // Only the first of the returned paths is used.
                    List<String> dataStringArrayList = data.getStringArrayListExtra("key-select-paths");
                    if (dataStringArrayList != null && !dataStringArrayList.isEmpty()) {
                        imagePath = dataStringArrayList.get(0);
                        TimedItem item = new TimedItem(0L, "sticker", imagePath);
                        // The item takes the picked path as both its payload and its local path.
                        item.setType(2);
                        item.setLocalPath(imagePath);
                        // The controller has adjusting disabled, then gets the item, then is made
                        // visible; cancel and onDestroyView undo the disable and the visibility.
                        if (filterController != null) {
                            filterController.setAdjustEnabled(false);
                            filterController.onAdjustUpdate(item);
                            filterController.setAdjustVisible(true);
                        }

                        if (this.filterParams != null) {
                            this.filterParams.setImagePath(imagePath);
                        }

                        this.progressBar.setVisibility(View.VISIBLE);
                        // The task rerun and the switch to the editing UI happen only when a
                        // source thumbnail exists; onPostExecute hides the progress bar shown
                        // above.
                        if (sourceBitmap != null) {
                            (new LoadFiltersTask()).execute(new String[0]);
                            if (imagePath != null) {
                                try {
                                    contentView.setVisibility(View.VISIBLE);
                                    statusText.setText(getResources().getString(EditorStrings.edit_title));
                                    intensitySeekBar.setEnabled(true);
                                    emptyHintView.setVisibility(View.GONE);
                                    // Labels under the thumbnails are turned back on here, after
                                    // applyThemeColors may have hidden them for a non-default
                                    // theme.
                                    adapter.setShowText(true);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Each branch marks its button as selected, calls the controller, then clears the group's
     * check. clearCheck fires this listener again with -1, which matches no branch, and leaves no
     * button checked, so tapping the same one again raises a fresh change.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == EditorIds.first_button) {
            // modeIndex 1 goes to setAdjustValue, while the second option sends 2 through
            // setAdjustStep.
            modeIndex = 1;
            firstModeRadio.setSelected(true);
            secondModeRadio.setSelected(false);
            thirdModeRadio.setSelected(false);
            if (filterController != null) {
                filterController.setAdjustValue(modeIndex);
            }

            firstModeRadio.setChecked(true);
            modeGroup.clearCheck();
        } else if (checkedId == EditorIds.second_button) {
            modeIndex = 2;
            firstModeRadio.setSelected(false);
            secondModeRadio.setSelected(true);
            thirdModeRadio.setSelected(false);
            if (filterController != null) {
                filterController.setAdjustStep(modeIndex);
            }

            secondModeRadio.setChecked(true);
            modeGroup.clearCheck();
        } else if (checkedId == EditorIds.third_button) {
            // The third option only resets the controller and leaves modeIndex at its last value.
            firstModeRadio.setSelected(false);
            secondModeRadio.setSelected(false);
            thirdModeRadio.setSelected(true);
            if (filterController != null) {
                filterController.resetAdjust();
            }

            thirdModeRadio.setChecked(true);
            modeGroup.clearCheck();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel sets confirmed first, so onDestroyView does not restore the layers a second time.
        if (id == EditorIds.cancel_button) {
            confirmed = true;
            if (this.editorHost != null) {
                ImageListProvider provider = this.editorHost.getImageList();
                if (provider != null) {
                    List<EditState> filters = provider.getFilters();
                    this.editorHost.addLayers(filters);
                }
                if (filterController != null) {
                    filterController.setAdjustEnabled(true);
                    filterController.setAdjustVisible(false);
                }
                this.editorHost.attachFragment(this);
            }
        } else if (id == EditorIds.apply_button) {
            // Apply marks the exit as confirmed and shows progress even without a host, but the
            // delayed finish is queued only when both host and handler exist.
            confirmed = true;
            progressBar.setVisibility(View.VISIBLE);
            if (this.editorHost != null) {
                if (filterController != null) {
                    filterController.setAdjustFilter(filterParams);
                }
                // Finish editing a second later, once the filter has been applied.
                if (this.handler != null) {
                    this.handler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
        } else if (id == EditorIds.filters_button) {
            // The filters and options tabs swap which of the thumbnail strip and the mode group is
            // shown.
            showFiltersButton.setSelected(true);
            showOptionsButton.setSelected(false);
            recyclerView.setVisibility(View.VISIBLE);
            modeGroup.setVisibility(View.GONE);
        } else if (id == EditorIds.options_button) {
            showFiltersButton.setSelected(false);
            showOptionsButton.setSelected(true);
            recyclerView.setVisibility(View.GONE);
            modeGroup.setVisibility(View.VISIBLE);
        } else if (id == EditorIds.preview_image) {
            // Tapping the preview stops and hides the hint animation and text before opening the
            // picker.
            animationView.cancelAnimation();
            animationView.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            openImagePicker();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending finish messages are removed so finishEditing cannot run after the fragment is
        // destroyed.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress, read as a percent, onto 0–255 with truncation: progress 50 gives 127.5,
        // stored as 127. The label shows the raw progress, not the mapped value.
        this.intensity = (int) (255.0F * (float) progress / 100.0F);
        intensityText.setText(progress + "");
        if (this.filterParams != null) {
            this.filterParams.setIntensity(this.intensity);
        }

        // Every change, from the user or from setProgress, is pushed to the params and the
        // controller at once.
        if (this.filterController != null) {
            this.filterController.setAdjustMode(this.intensity);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onThumbnailClick(int position) {
        // Taps are ignored until at least one layer is built; position is used directly as an
        // index, so it must fall within filterItems.
        if (filterItems != null && filterItems.size() > 0) {
            selectedIndex = position;
            selectedItem = filterItems.get(selectedIndex);
            // the applied blend takes the mode the row names
            filterParams.setBlendModeIndex(selectedItem.getOpacity());

            // The first row, drawn with no blend mode, also pushes the current intensity through
            // setAdjustMode before applying.
            if (position == 0) {
                if (filterController != null) {
                    filterController.setAdjustMode(intensity);
                    filterController.applyAdjust(selectedItem, filterParams);
                }
            } else if (filterController != null) {
                filterController.applyAdjust(selectedItem, filterParams);
            }

            adapter.setSelectedPosition(position);
            // The last row, index 6 with the MULTIPLY mode, hides and locks the intensity bar, and
            // every other row shows it.
            if (position == filterItems.size() - 1) {
                intensitySeekBar.setEnabled(false);
                seekLayout.setVisibility(View.GONE);
            } else {
                seekLayout.setVisibility(View.VISIBLE);
                intensitySeekBar.setEnabled(true);
            }
        }
    }

    /**
     * Runs on the main looper and holds the fragment only weakly, so a queued message does not
     * keep a destroyed fragment alive, and a cleared reference turns the message into a no-op. It
     * acts only on what 1, which apply sends.
     */
    private static class FilterHandler extends Handler {

        private final WeakReference<FilterFragment> fragmentRef;

        public FilterHandler(FilterFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    fragment.finishEditing();
                }
            }
        }
    }

    /**
     * Rebuilds the layers off the UI thread and installs them on it; it is started from onCreate
     * and again after each photo pick.
     */
    class LoadFiltersTask extends AsyncTask<String, String, List<ImageLayer>> {
        @Override
        protected List<ImageLayer> doInBackground(String... strings) {
            buildFilterItems();
            // Thumbnails are composed only when an overlay was loaded; otherwise the layers carry
            // none.
            if (thumbnailBitmap != null) {
                for (int i = 0; i < filterItems.size(); ++i) {
                    ImageLayer layer = filterItems.get(i);
                    Bitmap bitmap = layer.getSourceBitmap();
                    if (bitmap != null) {
                        // The rectangle is the source's full size, so drawBitmap scales the
                        // overlay to cover the whole copy.
                        RectF rectF = new RectF(0.0F, 0.0F, (float) bitmap.getWidth(), (float) bitmap.getHeight());
                        try {
                            // Each layer draws on its own mutable copy, leaving the shared source
                            // unchanged; if the copy runs out of memory, bitmap still points at
                            // the source.
                            bitmap = bitmap.copy(bitmap.getConfig(), true);
                        } catch (OutOfMemoryError error) {
                        }
                        Canvas canvas;
                        Bitmap overlay = layer.getOverlayBitmap();
                        if (overlay != null) {
                            canvas = new Canvas(bitmap);
                            // The shared paint takes this layer's mode on each pass, and a null
                            // mode gives plain source-over, as in the first row.
                            paint.setXfermode(layer.getXfermode());
                            canvas.drawBitmap(overlay, null, rectF, paint);
                        }
                        layer.setThumbnail(bitmap);
                    }
                }
            }
            return filterItems;
        }

        @Override
        protected void onPostExecute(List<ImageLayer> layers) {
            super.onPostExecute(layers);
            // Runs on the UI thread: passes the finished list to the adapter, resets selectedIndex
            // to 0 and scrolls the strip there.
            if (adapter != null) {
                adapter.setItems(filterItems);
                selectedIndex = 0;
                recyclerView.smoothScrollToPosition(selectedIndex);
            }
            progressBar.setVisibility(View.GONE);
            // The preview shows the loaded overlay as its background.
            if (thumbnailBitmap != null) {
                Drawable drawable = new BitmapDrawable(previewImage.getResources(), thumbnailBitmap);
                previewImage.setBackgroundDrawable(drawable);
            }
            // The selection set in buildFilterItems is applied straight away with the current
            // intensity, so the editor shows a blend as soon as the list is ready.
            if (filterController != null) {
                filterController.setAdjustMode(intensity);
                filterController.applyAdjust(selectedItem, filterParams);
            }
        }
    }
}

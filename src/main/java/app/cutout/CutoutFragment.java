/*
 * Hosts a full-screen dialog for cutting out part of an image. It reads save options from the
 * arguments, binds the toolbar, seek bars and shape list, then parses shape paths and loads a
 * resized image on a background task before handing both to cutoutView and bgView. Tab, undo,
 * redo, preview and reset clicks switch the visible panels and forward modes to cutoutView.
 * cutoutView reports history changes, processing completion and results back through the listener
 * methods. The saveRequested flag, set only by the save button, decides whether those results
 * reach the SaveCallback.
 */
package app.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.PathParser;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutout.model.CutoutImage;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.CutoutBgView;
import com.fenvaro.cutout.view.CutoutGestureFrameLayout;
import com.fenvaro.cutout.view.CutoutView;
import com.fenvaro.cutout.view.DetailView;
import com.cutout.resources.R;

import app.cutout.file.ImageFileUtils;
import app.cutout.file.ScreenUtil;
import app.cutout.file.UriPathUtils;
import app.cutout.ui.CutoutListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Acts as its own click, seek bar, cutout-view and shape-list listener, so every user event and
 * every cutoutView result arrives in one of the methods below.
 */
public class CutoutFragment extends DialogFragment implements View.OnClickListener, DetailView.OnCutoutListener, SeekBar.OnSeekBarChangeListener, CutoutListAdapter.OnItemSelectedListener {

    private CutoutGestureFrameLayout gestureLayout;
    private AppCompatImageButton backButton;
    private AppCompatImageView tabOriginal;
    private AppCompatImageView tabErase;
    private AppCompatImageView tabShape;
    private AppCompatImageView tabBackground;
    private AppCompatImageButton saveButton;
    private AppCompatImageView resetButton;
    private CutoutBgView bgView;
    private LinearLayout sizePanel;
    private AppCompatSeekBar offsetSeekBar;
    private AppCompatSeekBar sizeSeekBar;
    private AppCompatImageView undoButton;
    private AppCompatImageView redoButton;
    private AppCompatImageView previewButton;
    private RecyclerView shapeList;
    private LinearLayout brushPanel;
    private ProgressBar progressBar;
    /**
     * Starts at 3, the code updateUndoRedo reads as "neither undo nor redo possible", so both
     * buttons begin disabled.
     */
    private int historyState = 3;
    private CutoutView cutoutView;
    /**
     * 10 is the smallest size the brush can have, since the size seek bar's progress is always
     * offset by +10.
     */
    private int paintSize = 10;
    /**
     * Stays false until the save button is pressed, so results produced by a preview do not reach
     * the callback.
     */
    private boolean saveRequested = false;
    private CutoutParameter cutoutParameter;
    private SaveCallback callback;
    private Bitmap bitmap;
    private int saveType = 0;
    private String saveName;
    /**
     * The default is replaced by ScreenUtil.getSampleSize in setupCutout, then passed to
     * computeTargetSize when the image is loaded.
     */
    private int sampleSize = 3;
    /**
     * Filled from the image's EXIF width and length tags; stays 0 when a tag is absent or the file
     * cannot be read.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private Uri imageUri;
    private String imagePath;
    private int screenWidth;
    /**
     * Defaults to true when the "SaveSticker" argument is missing, and is passed to
     * computeTargetSize.
     */
    private boolean stickerEnabled = true;
    private int toolMode = 0;
    /**
     * Tab codes shared with cutoutView.setOperateMode: 0 original, 1 eraser, 2 shape, 3
     * background.
     */
    private int operateMode = 0;
    private CutoutListAdapter shapeAdapter;
    /**
     * Index into shapes; survives tab switches so reopening the shape tab restores the same path.
     */
    private int selectedShape = 0;
    /**
     * Cleared and refilled on the background thread in LoadImageTask, and handed to the adapter
     * only in onPostExecute.
     */
    private List<CutoutImage> shapes = new ArrayList<>();
    /**
     * Paired with the entries of R.array.shape_paths by index, so that array must have no more
     * than these 12 entries.
     */
    private int[] shapeIconIds = new int[]{R.drawable.cutout_shape_0, R.drawable.cutout_shape_1, R.drawable.cutout_shape_2,
            R.drawable.cutout_shape_3, R.drawable.cutout_shape_4, R.drawable.cutout_shape_5, R.drawable.cutout_shape_6, R.drawable.cutout_shape_7,
            R.drawable.cutout_shape_8, R.drawable.cutout_shape_9, R.drawable.cutout_shape_10, R.drawable.cutout_shape_11};

    /**
     * When there are no arguments, the field initializers stay in force: save type 0, a null save
     * name and stickers enabled.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            saveType = args.getInt("SaveType", 0);
            saveName = args.getString("SaveName", "");
            stickerEnabled = args.getBoolean("SaveSticker", true);
        }
    }

    /**
     * Must run after bindViews and readArguments, because it configures the bound views with
     * saveType and saveName.
     */
    private void setupCutout() {
        sampleSize = ScreenUtil.getSampleSize(getActivity());
        // Shape thumbnails are center-cropped and then given 20-pixel rounded corners, in that
        // order, by a single multi-transformation.
        RequestOptions options = new RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(20)));
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(this)
                .asDrawable()
                .apply(options);
        shapeAdapter = new CutoutListAdapter(getActivity(), requestBuilder);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        shapeList.setLayoutManager(llm);
        shapeList.setAdapter(shapeAdapter);
        shapeAdapter.setListener(this);
        cutoutView.setSaveType(saveType);
        // Only used when a bitmap is already held; otherwise LoadImageTask supplies it later. For
        // example, 1080x1920 gives a ratio of 0.5625.
        if (bitmap != null) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            cutoutView.setBitmapRadio(ratio);
            cutoutView.setBitmap(bitmap);
            bgView.setBitmapRadio(ratio);
            bgView.setBitmap(bitmap);
        }
        cutoutView.setSaveName(saveName);
        // The paint size is taken from the seek bar's current position here, with the same +10 added
        // in onProgressChanged, so the first stroke size matches later ones.
        paintSize = sizeSeekBar.getProgress() + 10;
        cutoutView.setPaintSize(paintSize);
        // updateToolMode runs afterwards and sets the tab selection again, so with toolMode at 0
        // the original tab ends up selected.
        tabErase.setSelected(true);
        gestureLayout.setCanOperate(false);
        gestureLayout.reset();
        cutoutView.setDrawMode(true);
        cutoutView.setCutoutPreview(false);
        updateToolMode();
        updateUndoRedo();
        tintSeekBar(sizeSeekBar);
        tintSeekBar(offsetSeekBar);
        // Stays visible until LoadImageTask.onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.cutout_bg);
        bgView.setCutoutBackgroundBitmap(bg);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Read before the task is started, because doInBackground uses screenWidth to compute the
        // target image size.
        screenWidth = dm.widthPixels;
        new LoadImageTask().execute();
    }

    /**
     * Only codes 0 to 3 change anything. Mode 2 leaves the size seek bar's enabled state as it
     * was, and only mode 0 sets the size panel's bottom margin.
     */
    private void updateToolMode() {
        if (toolMode == 0) {
            setBottomMargin(sizePanel, 17.5f);
            sizeSeekBar.setEnabled(false);
            tabOriginal.setSelected(true);
            tabErase.setSelected(false);
            tabShape.setSelected(false);
            tabBackground.setSelected(false);
            shapeList.setVisibility(View.INVISIBLE);
            brushPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.VISIBLE);
        } else if (toolMode == 1) {
            sizeSeekBar.setEnabled(true);
            tabOriginal.setSelected(false);
            tabErase.setSelected(true);
            tabShape.setSelected(false);
            tabBackground.setSelected(false);
            shapeList.setVisibility(View.INVISIBLE);
            sizePanel.setVisibility(View.VISIBLE);
            brushPanel.setVisibility(View.VISIBLE);
        } else if (toolMode == 2) {
            tabOriginal.setSelected(false);
            tabErase.setSelected(false);
            tabShape.setSelected(true);
            tabBackground.setSelected(false);
            shapeList.setVisibility(View.VISIBLE);
            sizePanel.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
        } else if (toolMode == 3) {
            sizeSeekBar.setEnabled(true);
            tabOriginal.setSelected(false);
            tabErase.setSelected(false);
            tabShape.setSelected(false);
            tabBackground.setSelected(true);
            shapeList.setVisibility(View.INVISIBLE);
            sizePanel.setVisibility(View.VISIBLE);
            brushPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires every control to this fragment. tvSize is looked up but not kept.
     */
    private void bindViews(View view) {
        cutoutView = view.findViewById(R.id.cutout_view);
        gestureLayout = view.findViewById(R.id.gesture_layout);
        backButton = view.findViewById(R.id.iv_back);
        tabErase = view.findViewById(R.id.iv_tab_eraser);
        tabShape = view.findViewById(R.id.iv_tab_shape);
        tabBackground = view.findViewById(R.id.iv_tab_bg);
        saveButton = view.findViewById(R.id.iv_save);
        bgView = view.findViewById(R.id.bg_view);
        sizeSeekBar = view.findViewById(R.id.sb_size);
        undoButton = view.findViewById(R.id.iv_undo);
        redoButton = view.findViewById(R.id.iv_redo);
        previewButton = view.findViewById(R.id.iv_preview);
        shapeList = view.findViewById(R.id.shape_list);
        brushPanel = view.findViewById(R.id.brush_panel);
        progressBar = view.findViewById(R.id.progress_bar);
        tabOriginal = view.findViewById(R.id.iv_tab_original);
        resetButton = view.findViewById(R.id.iv_reset);
        sizePanel = view.findViewById(R.id.size_panel);
        AppCompatTextView tvSize = view.findViewById(R.id.tv_size);
        offsetSeekBar = view.findViewById(R.id.sb_offset);
        backButton.setOnClickListener(this);
        tabOriginal.setOnClickListener(this);
        tabErase.setOnClickListener(this);
        tabShape.setOnClickListener(this);
        tabBackground.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cutoutView.setCutoutViewListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // Makes the gesture layout fill its parent, replacing whatever size the layout file gave
        // it.
        fillParent(gestureLayout);
    }

    /**
     * Delivers a cutout result only after the save button was pressed; results from a preview are
     * dropped here.
     */
    @Override
    public void onSaveResult(Bitmap bitmap, String path) {
        if (!saveRequested)
            return;

        if (callback != null) {
            callback.onCutoutSaved(bitmap, path, cutoutParameter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2: no-frame dialog style
        setStyle(2, R.style.CutoutDialogStyle);
    }

    /**
     * Called when cutoutView finishes a save or preview run. The spinner is always hidden, but the
     * dialog closes only on success.
     */
    @Override
    public void onProcessEnd(boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cutout, container, false);
    }

    /**
     * cutoutView pushes its new history code here, using the same encoding that undo and redo
     * return.
     */
    @Override
    public void onHistoryChanged(int state) {
        historyState = state;
        updateUndoRedo();
    }

    /**
     * Ignored unless cutoutView.isUp() is true. If a preview is showing, the view leaves it and
     * returns to drawing before the new shape path is applied.
     */
    @Override
    public void onItemSelected(int position) {
        if (!cutoutView.isUp()) {
            return;
        }

        if (cutoutView.isPreview()) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
        }
        selectedShape = position;
        if (shapes != null) {
            // Takes the path from the list filled by LoadImageTask, using the tapped adapter
            // position as the index.
            cutoutView.setShapePath(shapes.get(selectedShape).getPath());
        }
    }

    /**
     * Clears the adapter's highlight by using -1 as the "no selection" position.
     */
    @Override
    public void onShapeDeselected(int position) {
        if (shapeAdapter != null) {
            shapeAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Resets only when gestures are currently enabled, which happens only while a preview is
     * showing.
     */
    private void resetGesture() {
        if (gestureLayout.isCanOperate()) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
    }

    /**
     * Turns both the thumb and the progress track white; a seek bar without one of these drawables
     * just skips it.
     */
    private void tintSeekBar(SeekBar sb) {
        Drawable thumb = sb.getThumb();
        if (thumb != null) {
            // SRC_ATOP tints only the drawable's opaque pixels.
            thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = sb.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // history state: 2 = only undo possible, 1 = only redo possible, 3 = neither
    private void updateUndoRedo() {
        if (historyState == 2) {
            redoButton.setEnabled(false);
            undoButton.setEnabled(true);
        } else if (historyState == 1) {
            redoButton.setEnabled(true);
            undoButton.setEnabled(false);
        } else if (historyState == 3) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        } else {
            undoButton.setEnabled(true);
            redoButton.setEnabled(true);
        }
    }

    /**
     * The view's parent must be a RelativeLayout, or the cast throws a ClassCastException.
     */
    private void fillParent(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
    }

    /**
     * The view's parent must be a ConstraintLayout. The margin is given in dp and converted to
     * pixels.
     */
    private void setBottomMargin(View view, float bottomMargin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.bottomMargin = ImageFileUtils.dpToPx(getActivity(), bottomMargin);
        view.setLayoutParams(lp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the arguments and bound views must exist before setupCutout uses
        // them.
        readArguments();
        bindViews(view);
        setupCutout();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            dismiss();
        } else if (i == R.id.iv_save) {
            // Each action except reset returns early unless cutoutView.isUp() is true.
            if (!cutoutView.isUp()) {
                return;
            }
            // Set before applyCutout so the result callbacks, which check this flag, forward the
            // output to the SaveCallback.
            saveRequested = true;
            progressBar.setVisibility(View.VISIBLE);
            cutoutView.setSave(true);
            cutoutView.applyCutout(true);
        } else if (i == R.id.iv_tab_original) {
            if (!cutoutView.isUp()) {
                return;
            }
            // Each tab branch repeats the panel layout of the matching updateToolMode branch, and
            // also pushes operateMode to cutoutView and leaves preview.
            operateMode = 0;
            setBottomMargin(sizePanel, 17.5f);
            brushPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(false);
            tabOriginal.setSelected(true);
            tabShape.setSelected(false);
            tabErase.setSelected(false);
            tabBackground.setSelected(false);
            shapeList.setVisibility(View.INVISIBLE);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGesture();
        } else if (i == R.id.iv_tab_eraser) {
            if (!cutoutView.isUp()) {
                return;
            }
            operateMode = 1;
            setBottomMargin(sizePanel, 0f);
            shapeList.setVisibility(View.INVISIBLE);
            sizePanel.setVisibility(View.VISIBLE);
            brushPanel.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(true);
            tabOriginal.setSelected(false);
            tabShape.setSelected(false);
            tabErase.setSelected(true);
            tabBackground.setSelected(false);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGesture();
        } else if (i == R.id.iv_tab_shape) {
            if (!cutoutView.isUp()) {
                return;
            }
            operateMode = 2;
            shapeList.setVisibility(View.VISIBLE);
            sizePanel.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            tabOriginal.setSelected(false);
            tabShape.setSelected(true);
            tabErase.setSelected(false);
            tabBackground.setSelected(false);
            previewButton.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGesture();
            // Re-applies the remembered shape, but only when the index is still inside the loaded
            // list; before loading finishes the list is empty and nothing is applied.
            if (shapes != null && selectedShape < shapes.size()) {
                cutoutView.setShapePath(shapes.get(selectedShape).getPath());
            }
        } else if (i == R.id.iv_tab_bg) {
            if (!cutoutView.isUp()) {
                return;
            }
            operateMode = 3;
            setBottomMargin(sizePanel, 0f);
            shapeList.setVisibility(View.INVISIBLE);
            sizePanel.setVisibility(View.VISIBLE);
            brushPanel.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(true);
            tabOriginal.setSelected(false);
            tabErase.setSelected(false);
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            tabShape.setSelected(false);
            tabBackground.setSelected(true);
            cutoutView.setOperateMode(operateMode);
            resetGesture();
        } else if (i == R.id.iv_undo) {
            if (!cutoutView.isUp()) {
                return;
            }
            // undo and redo return the new history code, which directly drives the button states.
            historyState = cutoutView.undo();
            updateUndoRedo();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            resetGesture();
        } else if (i == R.id.iv_redo) {
            if (!cutoutView.isUp()) {
                return;
            }
            historyState = cutoutView.redo();
            updateUndoRedo();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewButton.setSelected(false);
            resetGesture();
        } else if (i == R.id.iv_preview) {
            if (!cutoutView.isUp()) {
                return;
            }
            // The preview button's selected state is the toggle. Turning preview on enables
            // gestures and runs applyCutout(false); because saveRequested stays false for a
            // preview, its results are not forwarded.
            if (previewButton.isSelected()) {
                previewButton.setSelected(false);
                cutoutView.setCutoutPreview(false);
                cutoutView.setDrawMode(true);
                resetGesture();
            } else {
                previewButton.setSelected(true);
                gestureLayout.setCanOperate(true);
                progressBar.setVisibility(View.VISIBLE);
                cutoutView.applyCutout(false);
            }
        } else if (i == R.id.iv_reset) {
            // Reset is the one action not guarded by isUp. It disables both history buttons
            // directly, without going through historyState.
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            previewButton.setSelected(false);
            resetGesture();
            cutoutView.reset();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Size seek bar: progress is offset by 10, so progress 0 gives a 10-unit brush and
        // progress 30 gives 40. The size point stays visible while dragging.
        if (seekBar.getId() == R.id.sb_size) {
            cutoutView.setShowPoint(true);
            paintSize = progress + 10;
            cutoutView.setPaintSize(paintSize);
            cutoutView.refresh();
        } else if (seekBar.getId() == R.id.sb_offset) {
            cutoutView.setShowPoint(true);
            // Offset seek bar: the progress is negated before conversion, so progress 20 becomes
            // -20 dp, turned into pixels by dpToPx.
            int moved = -seekBar.getProgress();
            cutoutView.setOffset(ImageFileUtils.dpToPx(getActivity(), moved));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The activity is null once the fragment is detached, so the offset is only applied while a
        // context exists.
        if (seekBar.getId() == R.id.sb_offset && getActivity() != null) {
            // Releasing either bar hides the size point that onProgressChanged showed. The offset
            // is applied once more with the final position.
            cutoutView.setShowPoint(false);
            int moved = -seekBar.getProgress();
            cutoutView.setOffset(ImageFileUtils.dpToPx(getActivity(), moved));
        } else if (seekBar.getId() == R.id.sb_size) {
            cutoutView.setShowPoint(false);
            cutoutView.refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The decor padding is cleared and the window is stretched to full width and height, so
        // the dialog covers the whole screen. It is anchored to the bottom and animated with the
        // platform's input-method style.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.BOTTOM;
            wlp.windowAnimations = android.R.style.Animation_InputMethod;
            window.setAttributes(wlp);
        }
    }

    /**
     * Guarded by saveRequested in the same way as onSaveResult, and passes the shared
     * cutoutParameter along.
     */
    @Override
    public void onBackgroundResult(Bitmap cutoutBitmap, String cutoutPath) {
        if (!saveRequested)
            return;

        if (callback != null) {
            callback.onBackgroundSaved(cutoutBitmap, cutoutPath, cutoutParameter);
        }
    }

    /**
     * Receives both bitmaps at once and forwards them together only after a save request.
     */
    @Override
    public void onBothResults(Bitmap cutoutBitmap, Bitmap bgBitmap) {
        if (!saveRequested)
            return;

        if (callback != null) {
            callback.onCutoutWithBackgroundSaved(cutoutBitmap, bgBitmap, cutoutParameter);
        }
    }

    public void setSaveCallback(SaveCallback callback) {
        this.callback = callback;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /**
     * Receives the saved output in one of three forms: the cutout bitmap with its path, the
     * background bitmap with its path, or both bitmaps together. Each form comes with the
     * fragment's cutoutParameter.
     */
    public interface SaveCallback {
        void onCutoutSaved(Bitmap cutoutBitmap, String cutoutPath, CutoutParameter cutoutParameter);

        void onBackgroundSaved(Bitmap bgBitmap, String bgPath, CutoutParameter cutoutParameter);

        void onCutoutWithBackgroundSaved(Bitmap cutoutBitmap, Bitmap bgBitmap, CutoutParameter cutoutParameter);
    }

    /**
     * Parses the shape paths and, when no bitmap is held yet, loads the image off the main thread.
     * It then hands the shapes and the bitmap to the views in onPostExecute on the main thread.
     */
    class LoadImageTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String[] paths = getResources().getStringArray(R.array.shape_paths);
            shapes.clear();
            for (int i = 0; i < paths.length; i++) {
                // Each string is SVG-style path data turned into a Path by PathParser, and the
                // icon at the same index becomes the item's index value.
                Path path = PathParser.createPathFromPathData(paths[i]);
                CutoutImage shapeItem = new CutoutImage();
                shapeItem.setPath(path);
                shapeItem.setIndex(shapeIconIds[i]);
                shapes.add(shapeItem);
            }
            // This local variable shadows the field, hence the qualified
            // CutoutFragment.this.imagePath below. A non-empty path set through setImagePath takes
            // precedence over one resolved from imageUri.
            String imagePath = null;
            if (bitmap == null) {
                if (imageUri != null) {
                    imagePath = UriPathUtils.getPath(getActivity(), imageUri);
                }
                if (!TextUtils.isEmpty(CutoutFragment.this.imagePath)) {
                    imagePath = CutoutFragment.this.imagePath;
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        ExifInterface exif = new ExifInterface(imagePath);
                        String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        if (width != null) {
                            imageWidth = Integer.valueOf(width);
                        }

                        if (height != null) {
                            imageHeight = Integer.valueOf(height);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Uses the EXIF dimensions, the sample size, the screen width, the sticker
                    // flag and a limit of 1080. If the EXIF tags are missing, the dimensions
                    // passed are 0.
                    int targetSize = ImageFileUtils.computeTargetSize(imageWidth, imageHeight, sampleSize,
                            screenWidth, stickerEnabled, 1080);

                    RequestOptions options = new RequestOptions();
                    RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity())
                            .asBitmap()
                            .apply(options);
                    // These options replace the empty ones at load time. fitCenter scales the
                    // image uniformly to fit a targetSize square; for example, 4000x3000 with a
                    // target of 1080 becomes 1080x810.
                    options = new RequestOptions()
                            .override(targetSize, targetSize)
                            .fitCenter();
                    // submit().get() blocks this worker thread until Glide finishes. An execution
                    // failure or an interrupt is printed and the task falls through to return
                    // null.
                    Future future = requestBuilder.load(imagePath).apply(options).submit();
                    try {
                        return (Bitmap) future.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressBar.setVisibility(View.GONE);
            // The shapes are given to the adapter even when the image failed to load, so the shape
            // list still fills.
            shapeAdapter.setItems(shapes);
            // A null result leaves any earlier bitmap and the views unchanged; otherwise the
            // bitmap and its width-to-height ratio go to both views, as in setupCutout.
            if (bitmap != null) {
                CutoutFragment.this.bitmap = bitmap;
                float ratio = (float) CutoutFragment.this.bitmap.getWidth() / CutoutFragment.this.bitmap.getHeight();
                cutoutView.setBitmapRadio(ratio);
                cutoutView.setBitmap(CutoutFragment.this.bitmap);
                bgView.setBitmapRadio(ratio);
                bgView.setBitmap(CutoutFragment.this.bitmap);
            }
        }
    }
}

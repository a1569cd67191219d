package com.fenvaro.lib.photos.editor;

import android.graphics.Rect;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BrushLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.EditorLayer;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.layer.crop.ImageLayer;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.CropRotateControl;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.RotateControl;
import com.fenvaro.lib.photos.editor.model.EditorModel;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.LayerStack;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback,
        BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    private int currentIndex;
    private ArrayList<Uri> imageUris;
    private boolean hasChanged = false;

    LayoutType editMode = LayoutType.None;

    private String sourcePath;
    private String outputPath;
    private CropperBase editorConfig;

    private String defaultName = "photoEditor";
    private FragmentManager fragmentManager;
    private ConstraintLayout constraintLayout;
    private FrameLayout contentFrame;

    private FrameLayout bottomFrame;
    private CurveView curveView;

    private Toolbar toolbar;
    private AppCompatImageView backButton;

    EditorGestureFrameLayout gestureLayout;
    EditorView editorView;
    private CropControllerView cropControllerView;

    private ImageView subToolView;


    ImageButton redoButton;
    ImageButton redoButton2;
    private ImageButton undoButton;

    private AppCompatImageView resetView;

    FrameLayout fragmentContainer;
    FrameLayout bottomContainer4;

    private FrameLayout flipContainer;
    private FrameLayout bottomContainer5;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView subtitleText;
    private AppCompatTextView titleText;

    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private ImageLayer adjustSettings;
    private CropImageLayer adjustSource;

    private ImageView closeToolView;
    private ImageView doneToolView;
    private float currentAngle;

    private LinearLayout bottomBar;


    private ConstraintLayout bottomBar2;

    private LinearLayout bottomContainer2;

    private InputMethodManager inputMethodManager;
    private boolean hasEdited;
    EditorScrollView scrollView;

    private LayerStack imageProcessor;
    private NewLayerManager layerManager;

    private EditorLayer editorTool;
    private BrushLayer brushTool;
    private EditorModel editorModel;

    private CollageLayoutFragment adjustFragment;
    private EffectFragment effectFragment;
    private BackgroundFragment backgroundFragment;
    private CropFilterFragment cropFilterFragment;
    private EditText textInput;
    private CategoryMainFragment adjustBar;
    private AppCompatImageView confirmButton;


    private boolean isCropApplied = false;
    private RecyclerView recyclerView;

    private FrameLayout topContainer2;
    private FrameLayout bottomContainer3;
    private ProgressBar progressBar;
    private boolean hasChanges = false;
    private boolean isEditing = false;
    private boolean isAdShown = false;
    private boolean allowEdit = true;
    /**
     * Rotation, flip and color reset for the crop layer (adjustSource), with flip modes pushed to
     * editorTool.
     */
    private CropRotateControl cropRotateListener = new CropRotateControl() {
        @Override
        public void increaseAngle() {
            if (adjustSource != null) {
                // The layer's angle replaces the running value only when it is non-zero; at zero
                // the last value of currentAngle is kept. For example, a layer angle of 12 gives
                // 17 after this step, while a layer angle of 0 with currentAngle at 10 gives 15.
                if (adjustSource.getAngle() / 5f != 0f){
                    currentAngle = adjustSource.getAngle();
                }
                currentAngle = currentAngle + 5;
                adjustSource.setAngle(currentAngle);
                adjustSource.updateRotation();
                resetView.setVisibility(View.VISIBLE);
            }
        }

        // Toggles the horizontal part of the current flip mode.
        @Override
        public void flipHorizontal() {
            // The flip mode is read from adjustSource but written to editorTool. The four branches
            // cover every FlipMode value that is tested, so exactly one of them runs. adjustSource
            // is dereferenced without a null check here, unlike in the angle methods.
            if (adjustSource.getFlipMode() == FlipMode.VERTICAL) {
                editorTool.setFlipMode(FlipMode.BOTH);
            } else if (adjustSource.getFlipMode() == FlipMode.HORIZONTAL) {
                editorTool.setFlipMode(FlipMode.NONE);
            } else if (adjustSource.getFlipMode() == FlipMode.BOTH) {
                editorTool.setFlipMode(FlipMode.VERTICAL);
            } else if (adjustSource.getFlipMode() == FlipMode.NONE) {
                editorTool.setFlipMode(FlipMode.HORIZONTAL);
            }
            resetView.setVisibility(View.VISIBLE);
        }

        // Toggles the vertical part of the current flip mode.
        @Override
        public void flipVertical() {
            // The current mode is read from adjustSource and the toggled mode is written to
            // editorTool. For example, HORIZONTAL becomes BOTH and BOTH becomes HORIZONTAL.
            if (adjustSource.getFlipMode() == FlipMode.HORIZONTAL) {
                editorTool.setFlipMode(FlipMode.BOTH);
            } else if (adjustSource.getFlipMode() == FlipMode.VERTICAL) {
                editorTool.setFlipMode(FlipMode.NONE);
            } else if (adjustSource.getFlipMode() == FlipMode.BOTH) {
                editorTool.setFlipMode(FlipMode.HORIZONTAL);
            } else if (adjustSource.getFlipMode() == FlipMode.NONE) {
                editorTool.setFlipMode(FlipMode.VERTICAL);
            }
            resetView.setVisibility(View.VISIBLE);
        }

        @Override
        public void decreaseAngle() {
            if (adjustSource != null) {
                // Same rule as increaseAngle: a non-zero layer angle is copied in first, so a
                // layer angle of 12 becomes 7, while a zero angle steps down from the kept
                // currentAngle.
                if (adjustSource.getAngle() / 5f != 0f){
                    currentAngle = adjustSource.getAngle();
                }
                currentAngle = currentAngle - 5;
                adjustSource.setAngle(currentAngle);
                adjustSource.updateRotation();
                resetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float rotateForward() {
            // Returns 0 when there is no crop layer, and in that case the reset button stays as it
            // was.
            if (adjustSource != null) {
                resetView.setVisibility(View.VISIBLE);
                return adjustSource.rotateForward();
            }
            return 0;
        }

        @Override
        public void openShop() {
            // The flag is set before the holder is looked up, so it is true even when no holder or
            // callback is available and nothing is shown.
            isAdShown = true;
            ShopCallbackHolder shopCallbackHolder = ShopCallbackUtil.createCallbackHolder();
            if (shopCallbackHolder != null) {
                ShopCallbackListener shopCallbackListener = shopCallbackHolder.getCallback();
                if (null != shopCallbackListener) {
                    // This listener passes 10, and the RotateControl listener passes 11; otherwise
                    // the two shop calls are identical.
                    shopCallbackListener.showFragment(PhotoEditorActivity.this, null, 10, 1);
                }
            }
        }

        @Override
        public float rotateBackward() {
            if (adjustSource != null) {
                resetView.setVisibility(View.VISIBLE);
                return adjustSource.rotateBackward();
            }
            return 0;
        }

        @Override
        public void resetColor() {
            if (adjustSource != null){
                // The background is cleared to the transparent color, and the tool's reset flag is
                // set only when both the layer and editorTool exist.
                int color = getResources().getColor(R.color.transparent);
                adjustSource.setBackgroundColor(color);
                if (editorTool != null) {
                    editorTool.setColorReset(true);
                }
            }
        }
    };
    /**
     * The same controls for the image layer (adjustSettings), with flip modes pushed to brushTool.
     */
    private RotateControl rotateListener = new RotateControl() {
        @Override
        public void increaseAngle() {
            if (adjustSettings != null) {
                // The same non-zero check as in the crop listener, but applied to adjustSettings.
                // currentAngle is one field shared by both listeners, so a value left by one
                // listener carries over into the other when the layer angle is 0.
                if (adjustSettings.getAngle() / 5f != 0f){
                    currentAngle = adjustSettings.getAngle();
                }
                currentAngle = currentAngle + 5;
                adjustSettings.setAngle(currentAngle);
                adjustSettings.updateRotation();
                resetView.setVisibility(View.VISIBLE);
            }
        }

        // Toggles the horizontal part of the current flip mode.
        @Override
        public void flipHorizontal() {
            // The mode is read from adjustSettings and written to brushTool. Neither field is
            // null-checked in this method.
            if (adjustSettings.getFlipMode() == FlipMode.VERTICAL) {
                brushTool.setFlipMode(FlipMode.BOTH);
            } else if (adjustSettings.getFlipMode()  == FlipMode.HORIZONTAL) {
                brushTool.setFlipMode(FlipMode.NONE);
            } else if (adjustSettings.getFlipMode() == FlipMode.BOTH) {
                brushTool.setFlipMode(FlipMode.VERTICAL);
            } else if (adjustSettings.getFlipMode() == FlipMode.NONE) {
                brushTool.setFlipMode(FlipMode.HORIZONTAL);
            }
            resetView.setVisibility(View.VISIBLE);
        }

        // Toggles the vertical part of the current flip mode.
        @Override
        public void flipVertical() {
            // The vertical toggle is applied to the adjustSettings mode and written to brushTool.
            // For example, NONE becomes VERTICAL and VERTICAL becomes NONE.
            if (adjustSettings.getFlipMode()== FlipMode.VERTICAL) {
                brushTool.setFlipMode(FlipMode.NONE);
            } else if (adjustSettings.getFlipMode() == FlipMode.HORIZONTAL) {
                brushTool.setFlipMode(FlipMode.BOTH);
            } else if (adjustSettings.getFlipMode() == FlipMode.BOTH) {
                brushTool.setFlipMode(FlipMode.HORIZONTAL);
            } else if (adjustSettings.getFlipMode() == FlipMode.NONE) {
                brushTool.setFlipMode(FlipMode.VERTICAL);
            }
            resetView.setVisibility(View.VISIBLE);
        }

        @Override
        public void decreaseAngle() {
            if (adjustSettings != null) {
                // A non-zero layer angle is copied in before the 5 degree step down; at zero the
                // shared currentAngle is used as it stands.
                if (adjustSettings.getAngle() / 5f != 0f){
                    currentAngle = adjustSettings.getAngle();
                }
                currentAngle = currentAngle - 5;
                adjustSettings.setAngle(currentAngle);
                adjustSettings.updateRotation();
                resetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float rotateForward() {
            // Returns 0 when there is no adjust layer, and the reset button is left unchanged.
            if (adjustSettings != null) {
                resetView.setVisibility(View.VISIBLE);
                return adjustSettings.rotateForward();
            }
            return 0;
        }

        @Override
        public void openShop() {
            // Set regardless of whether a shop callback is found.
            isAdShown = true;
            ShopCallbackHolder shopCallbackHolder = ShopCallbackUtil.createCallbackHolder();
            if (shopCallbackHolder != null) {
                ShopCallbackListener shopCallbackListener = shopCallbackHolder.getCallback();
                if (null != shopCallbackListener) {
                    shopCallbackListener.showFragment(PhotoEditorActivity.this, null, 11, 1);
                }
            }
        }

        @Override
        public float rotateBackward() {
            if (adjustSettings != null) {
                resetView.setVisibility(View.VISIBLE);
                return adjustSettings.rotateBackward();
            }
            return 0;
        }

        @Override
        public void resetColor() {
            if (adjustSettings != null){
                int color = getResources().getColor(R.color.transparent);
                adjustSettings.setBackgroundColor(color);
                if (brushTool != null) {
                    brushTool.setColorReset(true);

                }

            }
        }
    };
    private ProcessCallback processCallback = new ProcessCallback();

    /**
     * Looks up the views and wires their listeners. editMode, allowEdit, imageUris, editorConfig
     * and imageProcessor must already be set, because they are read here; a null imageUris would
     * throw at the size check.
     */
    private void initViews() {
        constraintLayout = findViewById(R.id.main_container);
        contentFrame= findViewById(R.id.main_content);
        bottomFrame = findViewById(R.id.bottom_menu_frame);
        toolbar= findViewById(R.id.photo_editor_toolbar);
        backButton= findViewById(R.id.photo_editor_back_btn);
        backButton.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.N(this, R.style.PhotoEditorToolbarTitle);
        toolbar.x(R.menu.photo_editor_toolbar_menu);

        if (toolbar.getMenu() != null) {
            MenuItem button_next = toolbar.getMenu().findItem(R.id.photo_editor_next);
            if (button_next != null) {
                // The next item is shown only in Single mode. This is decided once, during view
                // setup.
                if (editMode == LayoutType.Single) {
                    button_next.setVisible(true);
                } else {
                    button_next.setVisible(false);
                }
            }

            MenuItem button_edit_pro = toolbar.getMenu().findItem(R.id.photo_editor_edit_pro);
            if (button_edit_pro != null) {
                // The edit pro item is only ever hidden here; when allowEdit is true it keeps the
                // visibility given by the menu resource.
                if (!allowEdit) {
                    button_edit_pro.setVisible(false);
                }
            }
        }

        gestureLayout = this.findViewById(R.id.image_frame);
        topContainer=  this.findViewById(R.id.top_menu_frame);
        bottomContainer= this.findViewById(R.id.top_menu_frame_2);
        editorView= findViewById(R.id.ev_preview);
        curveView= this.findViewById(R.id.cv_curve);
        cropControllerView= this.findViewById(R.id.crop_view);
        subToolView= this.findViewById(R.id.photo_editor_sub_tool_text);
        undoButton= this.findViewById(R.id.undo_button);
        redoButton= this.findViewById(R.id.redo_button1);
        // Both redo buttons start disabled because there is nothing to redo yet.
        redoButton.setEnabled(false);
        redoButton2= this.findViewById(R.id.redo_button2);
        redoButton2.setEnabled(false);
        resetView= this.findViewById(R.id.reset_button);
        fragmentContainer= this.findViewById(R.id.tool_fragment_container);
        bottomContainer4= this.findViewById(R.id.bottom_container);
        flipContainer= this.findViewById(R.id.flip_cropped_container);
        bottomContainer5= this.findViewById(R.id.layout_seekBar);
        indicatorSeekBar= this.findViewById(R.id.seekBar_crop);
        indicatorSeekBar.setOnSeekChangeListener(this);
        subtitleText= this.findViewById(R.id.subtitle);

        bottomBar= this.findViewById(R.id.bottom_bar_1);

        closeToolView= this.findViewById(R.id.photo_editor_close_tool_text);
        doneToolView= this.findViewById(R.id.photo_editor_done_tool_text);
        titleText= this.findViewById(R.id.title);
        closeToolView.setOnClickListener(this);
        doneToolView.setOnClickListener(this);

        editorView.setTypeOfEditor(editMode);
        topContainer.addOnLayoutChangeListener(this);
        scrollView= this.findViewById(R.id.edit_scroll_view);
        // With more than one image, the reset button is hidden from the start.
        if (imageUris.size() > 1) {
            resetView.setVisibility(View.GONE);
        }

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        redoButton2.setOnClickListener(this);
        curveView.setController(this);
        // The editor and the view are linked in both directions before the crop controller is
        // layered over the view.
        editorConfig.setEditorView(editorView);
        editorView.setEditor(editorConfig);
        editorView.setLayerOverEditor(cropControllerView);

        recyclerView = findViewById(R.id.editor_rv_tool);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.B2(RecyclerView.VERTICAL);
        layoutManager.C2(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on imageProcessor, so imageProcessor has to be assigned before this
        // runs.
        layerManager = new NewLayerManager(this, imageProcessor);
        recyclerView.setAdapter(layerManager);
        fragmentManager = getSupportFragmentManager();
        // The callbacks are registered before the first transaction so that adjustBar's lifecycle
        // is observed; true also covers nested child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);

        FragmentTransaction transaction = fragmentManager.l();
        adjustBar = new CategoryMainFragment();
        transaction.r(R.id.tool_fragment_container, adjustBar);
        transaction.j();

        bottomBar2= this.findViewById(R.id.bottom_menu_frame_1);
        bottomBar2.setOnClickListener(this);

        bottomContainer2= this.findViewById(R.id.top_menu_frame_caption);
        textInput= this.findViewById(R.id.caption_text_input);
        confirmButton= this.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        // The input method service is taken from the application context rather than the activity.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
        topContainer2= this.findViewById(R.id.top_frame_2);
        bottomContainer3= this.findViewById(R.id.bottom_frame_2);
        progressBar= this.findViewById(R.id.progress_bar);
    }

    // The keyboard counts as shown when the visible frame ends above two thirds of the window height.
    private boolean isKeyboardShowing() {

        int screenHeight = getWindow().getDecorView().getHeight();

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Integer math is used for the threshold. For example, a 1800 pixel decor view gives a
        // threshold of 1200, so a visible bottom at 1000 counts as shown and one at 1800 does not.
        // Before layout the height is 0, so this returns false.
        return screenHeight * 2 / 3 > r.bottom;
    }


}

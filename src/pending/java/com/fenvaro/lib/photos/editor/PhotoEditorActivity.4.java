package com.fenvaro.lib.photos.editor;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.fenvaro.lib.photos.editor.adapter.ItemAdapter;
import com.fenvaro.lib.photos.editor.adapter.OnItemClickListener;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.layer.LayerController;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.TemplateBackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.TemplateLayer;
import com.fenvaro.lib.photos.editor.layer.TextElement;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EffectCallback;
import com.fenvaro.lib.photos.editor.layout.FilterCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.EditPanelFragment;
import com.fenvaro.lib.photos.editor.panel.EffectPanelFragment;
import com.fenvaro.lib.photos.editor.panel.OptionPanelFragment;
import com.fenvaro.lib.photos.editor.panel.PosterLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditFragment;
import com.fenvaro.lib.photos.editor.panel.ToolFragment;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterText;
import com.fenvaro.lib.photos.editor.template.TemplateLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        ItemAdapter.OnItemSelectedListener, OnItemClickListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, LayerController.Callback,
        OnSeekChangeListener {
    private String cachedTitle;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private IntKeyMap<PosterLayout> filterDataSource;
    private IntKeyMap<TemplateLayout> templateDataSource;
    private TemplateLayout currentFilter;
    private PosterLayer editorTool;
    private TemplateLayer templateLayer;
    private TemplateBackgroundLayer templateBackgroundLayer;
    private Handler handler;
    private AppCompatTextView titleText;
    private EditText textInput;
    private AppCompatImageView confirmButton;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    private ConstraintLayout bottomBar2;
    EditorScrollView scrollView;
    private CategoryMainFragment adjustBar;
    private InputMethodManager inputMethodManager;
    private EditPanelFragment editPanelFragment;
    private OptionPanelFragment optionPanelFragment;
    private FrameLayout topContainer2;
    private AdView adView;
    private BackgroundFragment adjustFragment2;
    private EffectPanelFragment effectPanelFragment;
    private PosterText currentTextData;
    private PosterLayoutFragment adjustFragment3;
    private TextEditFragment textEditFragment;
    private ToolFragment toolFragment;
    private Fragment currentFragment;
    private ArrayList<Uri> imageUris;
    private String cachedName;
    private int currentIndex;
    private Fragment activeFragment2 = null;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private boolean isLoading = false;
    private boolean animationDone = false;
    private String outputFormat = "JPEG";
    private boolean isPreviewing = false;
    private int currentProgress = 0;
    private long lastClickTime = 0L;
    private boolean isBusy3 = false;
    private EffectCallback filterCallback2 = new EffectCallback() {
        @Override
        public IntKeyMap<PosterLayout> getFilterParam() {
            return PhotoEditorActivity.this.filterDataSource;
        }

        @Override
        public void setBusy(boolean busy) {
            // Removes the layout panel with an exit animation and clears the field in the same
            // step, so later callbacks see no panel; nothing happens when the panel is already
            // gone.
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (transaction != null && PhotoEditorActivity.this.adjustFragment3 != null) {
                transaction.setCustomAnimations(0, AnimResources.fragmentExit);
                transaction.q(PhotoEditorActivity.this.adjustFragment3);
                PhotoEditorActivity.this.adjustFragment3 = null;
                transaction.j();
            }
        }

        @Override
        public void dismiss() {
            // Unlike the template callback, a busy dismissal here is simply ignored rather than
            // retried.
            if (PhotoEditorActivity.this.adjustFragment3 != null && !PhotoEditorActivity.this.isBusy3) {
                PhotoEditorActivity.this.adjustFragment3.togglePanel(500);
            }
        }

        @Override
        public void addFilterItem(PosterLayout layout, String preId, int progress) {
            if (PhotoEditorActivity.this.editorTool != null) {
                // Progress is stored before the layout is applied so openTextTask and later
                // callbacks see the value for this item.
                PhotoEditorActivity.this.currentProgress = progress;
                int width = layout.getWidth();
                int height = layout.getHeight();
                if (PhotoEditorActivity.this.editorView != null) {
                    // The ratio is width over height and assumes a non-zero height.
                    PhotoEditorActivity.this.editorView.setRadio(width * 1.0F / height);
                }
                PhotoEditorActivity.this.editorTool.setLayout(layout);
                PhotoEditorActivity.this.openTextTask(preId, width, height, layout);
            }
        }
    };
    private TextElement.OnTextEditListener textEditListener = new TextElement.OnTextEditListener() {
        @Override
        public void onEditDone() {
            TextEditFragment fragment = PhotoEditorActivity.this.textEditFragment;
        }

        @Override
        public void onTextEdit(PosterText texts) {
            // Opening the text editor first closes the layout panel and clears the bar's
            // selection, so only one bottom panel is active at a time.
            if (PhotoEditorActivity.this.adjustFragment3 != null) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.removeFragment(activity.adjustFragment3);
                PhotoEditorActivity.this.adjustFragment3 = null;
                PhotoEditorActivity.this.adjustBar.clearSelect();
            }
            PhotoEditorActivity.this.currentTextData = texts;
            int maxLength = texts.getMaxLength();
            String text = texts.getText();
            // The counter starts at zero with the item's limit, e.g. a limit of 20 shows "0/20".
            PhotoEditorActivity.this.titleText.setText("0/" + maxLength);
            // The length filter is set before setText so the incoming text is already cut to
            // maxLength.
            PhotoEditorActivity.this.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            PhotoEditorActivity.this.bottomBar2.setAlpha(1.0F);
            PhotoEditorActivity.this.bottomBar2.setVisibility(0);
            PhotoEditorActivity.this.titleText.setVisibility(0);
            PhotoEditorActivity.this.confirmButton.setVisibility(8);
            // Prefixing with an empty string turns a null text into the literal "null" instead of
            // passing null to setText.
            PhotoEditorActivity.this.textInput.setText("" + text);
            PhotoEditorActivity.this.textInput.setHint(text);
            PhotoEditorActivity.this.textInput.setMaxLines(1);
            PhotoEditorActivity.this.textInput.setSingleLine(true);
            // setSelection throws when the index exceeds the current content; any such failure is
            // swallowed so the keyboard is still shown below.
            try {
                // The selection must stay within the text the length filter can hold: a preset
                // text longer than maxLength is clamped, so the cursor goes to maxLength instead
                // of past the end.
                if (text.length() <= maxLength) {
                    PhotoEditorActivity.this.textInput.setSelection(text.length());
                } else {
                    PhotoEditorActivity.this.textInput.setSelection(maxLength);
                }
            } catch (Exception ignored) {}
            // Keyboard type follows the text item's input type
            int inputType = texts.getInputType();
            // Text items of type 2 get a numeric keyboard (InputType 4 is TYPE_CLASS_DATETIME),
            // type 3 gets InputType 16 (TYPE_CLASS_TEXT variation bits without class), and every
            // other value falls back to plain text class 1.
            if (inputType == 2) {
                PhotoEditorActivity.this.textInput.setInputType(4);
            } else if (inputType == 3) {
                PhotoEditorActivity.this.textInput.setInputType(16);
            } else {
                PhotoEditorActivity.this.textInput.setInputType(1);
            }
            PhotoEditorActivity.this.textInput.setFocusable(true);
            PhotoEditorActivity.this.textInput.setFocusableInTouchMode(true);
            PhotoEditorActivity.this.textInput.requestFocus();
            // Focus must be requested before showSoftInput, otherwise the keyboard is not attached
            // to this field.
            PhotoEditorActivity.this.inputMethodManager.showSoftInput(PhotoEditorActivity.this.textInput, 0);
            // A still-open text edit panel is closed and the layer's selection cleared, so the
            // inline field is the only editor for this text.
            if (PhotoEditorActivity.this.textEditFragment != null) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.closeFragment(activity.textEditFragment);
                if (PhotoEditorActivity.this.editorTool != null) {
                    PhotoEditorActivity.this.editorTool.clearSelection();
                }
                PhotoEditorActivity.this.textEditFragment = null;
            }
        }
    };
    private FilterCallback filterCallback = new FilterCallback() {
        @Override
        public IntKeyMap<TemplateLayout> getFilterParam() {
            return PhotoEditorActivity.this.templateDataSource;
        }

        @Override
        public void setBusy(boolean busy) {
            // Same removal as the poster callback, applied to the tool panel.
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (transaction != null && PhotoEditorActivity.this.toolFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.fragmentExit);
                transaction.q(PhotoEditorActivity.this.toolFragment);
                PhotoEditorActivity.this.toolFragment = null;
                transaction.j();
            }
        }

        @Override
        public void dismiss() {
            // While busy, dismissal is deferred: any pending message 5 is dropped and one is
            // re-posted 500 ms later, so repeated calls collapse into a single retry.
            if (PhotoEditorActivity.this.isBusy3 && PhotoEditorActivity.this.handler != null) {
                PhotoEditorActivity.this.handler.removeMessages(5);
                PhotoEditorActivity.this.handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            // The panel is only toggled when not busy; the isBusy3 check here matters when the
            // handler is null and the early return above is skipped.
            if (PhotoEditorActivity.this.toolFragment != null && !PhotoEditorActivity.this.isBusy3) {
                PhotoEditorActivity.this.toolFragment.togglePanel(500);
            }
        }

        @Override
        public void addFilterItem(TemplateLayout layout, String preId, int progress, boolean scrollToTop) {
            // New templates are ignored while the template layer is animating, so a tap during a
            // transition does not restart it.
            if (PhotoEditorActivity.this.templateLayer != null && !PhotoEditorActivity.this.templateLayer.isAnimating()) {
                PhotoEditorActivity.this.isPreviewing = true;
                if (scrollToTop) {
                    // Scrolling to the top only when asked keeps the current scroll position for
                    // in-place template changes.
                    PhotoEditorActivity.this.scrollView.setScrollY(0);
                }
                PhotoEditorActivity.this.currentProgress = progress;
                PhotoEditorActivity.this.currentFilter = layout;
                int width = layout.getWidth();
                int height = layout.getHeight();
                // The view ratio is width over height, e.g. 1080 by 1920 gives 0.5625; it is only
                // applied for fixed-template layouts, and a zero height would give an infinite or
                // NaN ratio.
                if (PhotoEditorActivity.this.editorView != null && layout.isUseTemplates()) {
                    PhotoEditorActivity.this.editorView.setRadio(width * 1.0F / height);
                }
                PhotoEditorActivity.this.templateLayer.setTemplate(layout, true);
                if (PhotoEditorActivity.this.templateBackgroundLayer != null) {
                    String backgroundPath = layout.getBackgroundPath();
                    // Padding and corner radius are read from the template layer after
                    // setTemplate, so the background matches the layout just applied.
                    PhotoEditorActivity.this.templateBackgroundLayer.setFixedRatio(layout.isUseTemplates());
                    PhotoEditorActivity.this.templateBackgroundLayer.setPadding(PhotoEditorActivity.this.templateLayer.getPadding());
                    PhotoEditorActivity.this.templateBackgroundLayer.setCornerRadius(PhotoEditorActivity.this.templateLayer.getCornerRadius());
                    // A non-empty background path selects image mode; otherwise the layout's color
                    // is used.
                    if (!TextUtils.isEmpty(backgroundPath)) {
                        PhotoEditorActivity.this.templateBackgroundLayer.setUseColor(false);
                        PhotoEditorActivity.this.templateBackgroundLayer.setBackgroundImage(layout.getBackgroundImage());
                    } else {
                        PhotoEditorActivity.this.templateBackgroundLayer.setUseColor(true);
                        PhotoEditorActivity.this.templateBackgroundLayer.setBackgroundColor(layout.getBackgroundColor());
                    }
                }
                PhotoEditorActivity.this.openTemplateTask(preId, width, height, layout);
            }
        }
    };
}

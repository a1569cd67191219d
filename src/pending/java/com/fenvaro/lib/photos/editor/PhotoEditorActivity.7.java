package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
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
import com.fenvaro.lib.photos.editor.splicing.ImageTextItem;
import com.fenvaro.lib.photos.editor.splicing.SplicingTextOverlay;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.Layer;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.TextStyleCallback;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.EffectListFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,

        TextLayerProcessor.BackgroundLoader.BackgroundLoadListener, TextLayerProcessor.BackgroundSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback,
        IndicatorListener {
    private SharedPreferences preferences;
    private LayerStack imageProcessor;
    private ProcessingService processingService;
    private ArrayList<Uri> imageUris;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private boolean followSystem = false;
    private int currentIndex;
    /**
     * The value -1 marks that nothing has been saved yet.
     */
    private long lastSaveTime = -1;
    EditorScrollView scrollView;
    private boolean isLoading = false;
    private AppCompatTextView titleText;
    private AppCompatImageView confirmButton;
    private InputMethodManager inputMethodManager;
    private boolean animationDone = false;
    private ConstraintLayout bottomBar2;
    private EditText textInput;
    private LinearLayout bottomBar;
    private CategoryMainFragment adjustBar;
    private boolean compareHidden = false;
    private ColorPanel activeFragment;
    private boolean finishing = false;
    private boolean isProcessing;
    private int currentPageIndex;
    private String savePath;
    private FrameLayout topContainer2;
    private AdView adView;
    FrameLayout fragmentContainer;
    private int lastIndex;
    FrameLayout bottomContainer4;
    private FrameLayout bottomContainer5;
    private SplicingLayer brushTool;
    private EffectFragment pendingFragment;
    private Layer.OverlayElement activeItem;

    private Fragment currentFragment;
    private SplicingTextOverlay currentTextItem;
    private CurveView curveView;
    private FrameLayout flipContainer;

    private SplicingFragment splicingFragment;
    /**
     * This is the default output format used unless it is changed elsewhere.
     */
    private String outputFormat = "JPEG";

    private RatioFragment toolFragment;
    private CropFilterFragment brushFragment;
    private EffectListFragment blurFragment2;
    private boolean isAwaitingCrop = false;
    private long lastClickTime = 0;
    private boolean hasPendingRender = false;
    private boolean isExitPending = false;
    /**
     * This listener reacts to picks on the splicing cover layer. Both handlers open the
     * single-line bottom text editor sized to the picked item's length limit.
     */
    private SplicingCoverLayer.Listener textInputListener = new SplicingCoverLayer.Listener() {
        @Override
        public void onDeselected() {

        }

        @Override
        public void onTextOverlaySelected(SplicingTextOverlay overlay) {
            // Only one bottom panel can be active at a time. When a text overlay is picked, the
            // splicing panel is detached, its reference is cleared, and the category bar loses its
            // highlight.
            if (splicingFragment != null) {//splicingFragment 隐藏
                detachFragment(splicingFragment);
                splicingFragment = null;
                adjustBar.clearSelection();
            }
            currentTextItem = overlay;
            int textLong = overlay.getTextLong();
            String content = overlay.getContent();
            // The counter starts at "0/limit". For example, with a getTextLong of 20 it shows
            // "0/20", and the length filter below caps input at the same 20 characters.
            titleText.setText("0/" + textLong);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLong)});
            bottomBar2.setAlpha(1.0f);
            bottomBar2.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            // Concatenating with "" turns a null content into the text "null" rather than passing
            // null to setText. The hint shows the original content when the field is emptied.
            textInput.setText("" + content);
            textInput.setHint(content);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);
            // The selection index must not exceed the text length. The length filter keeps the
            // field at most textLong characters, so the caret goes to the end of the content or to
            // textLong if the content is longer. Any exception from setSelection is swallowed so
            // that opening the editor never fails on a bad index.
            try {
                if (content.length() <= textLong) {
                    textInput.setSelection(content.length());
                } else {
                    textInput.setSelection(textLong);
                }
            } catch (Exception e) {

            }
            // Content type 2 switches the keyboard to the date-time class. Type 3 uses the
            // number-password variation constant. Every other value falls back to plain text.
            int contentType = overlay.getContentType();
            if (contentType == 2) {
                textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (contentType == 3) {
                textInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Focus is requested before showSoftInput because the input method manager only shows
            // a keyboard for a focused view.
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            // If a pending effect list is held, it is attached now and the reference is dropped,
            // so it attaches at most once per selection. Any brush selection is also cleared so
            // that two overlays are not shown as active at once.
            if (blurFragment2 != null) {
                attachFragment(blurFragment2);
                if (null != brushTool) {
                    brushTool.clearSelectionState();
                }
                blurFragment2 = null;
            }
        }

        @Override
        public void onImageTextSelected(ImageTextItem imageText) {
            if (splicingFragment != null) {
                detachFragment(splicingFragment);
                splicingFragment = null;
                adjustBar.clearSelection();
            }
            int textLong = imageText.getImageTextLong();
            // Image text content is trimmed before use, so surrounding spaces do not count toward
            // the length limit. Unlike text overlays, this path does not change the input type, so
            // the previous type stays in effect.
            String content = imageText.getImageContent().trim();
            titleText.setText("0/" + textLong);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLong)});
            bottomBar2.setAlpha(1.0f);
            bottomBar2.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            textInput.setText("" + content);
            textInput.setHint(content);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);
            // The same caret rule applies as for text overlays: the caret goes to the end of the
            // trimmed content, capped at textLong.
            try {
                if (content.length() <= textLong) {
                    textInput.setSelection(content.length());
                } else {
                    textInput.setSelection(textLong);
                }
            } catch (Exception e) {

            }
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            if (blurFragment2 != null) {
                attachFragment(blurFragment2);
                if (null != brushTool) {
                    brushTool.clearSelectionState();
                }
                blurFragment2 = null;
            }
        }
    };
    /**
     * These callbacks forward text styling from the panels to the text currently selected in the
     * layer stack.
     */
    private TextStyleCallback toolListener2 = new TextStyleCallback() {
        @Override
        public void setFontSize(int fontSize) {
            // Every style setter below follows one rule. It acts only when the selected layer is a
            // TextLayer and that layer has a selected text; otherwise the call is ignored.
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setFontSize(fontSize);
                }
            }
        }

        @Override
        public void setTextColor(int color) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setTextColor(color);
                }
            }
        }

        @Override
        public void setText(String text) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setText(text);
                }
            }
        }

        @Override
        public void clearText() {

            // Closing text editing ends any crop wait and drops the active item. In Splicing mode
            // it also turns scrolling back on if it had been disabled while editing. resetStyle
            // runs the same steps.
            isAwaitingCrop = false;
            activeItem = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                if (!scrollView.isScrollEnabled()) {
                    scrollView.setCanScroll(true);
                }
            }
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setState(16);
                }
            }
        }

        @Override
        public void setShadow(int distance, int angle, int radius) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    // SizePicker.setShadow takes its arguments in the order radius, distance,
                    // angle, which differs from this callback's order. Keep this mapping if either
                    // signature changes.
                    sizePicker.setShadow(radius, distance, angle);
                }
            }
        }

        @Override
        public void setLetterSpacing(int progress) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setLetterSpacing(progress);
                }
            }
        }

        @Override
        public void setLineSpacing(int progress) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setLineSpacing(progress);
                }
            }
        }

        @Override
        public void setTextAlpha(int alpha) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setTextAlpha(alpha);
                }
            }
        }

        @Override
        public void setTextStyle(TextStyle textStyle) {
            // The selected layer is read once here, so the cast and the check refer to the same
            // layer.
            ImageLayer selectedLayer = imageProcessor.getSelectedLayer();
            if (selectedLayer instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) selectedLayer).getSelectedText();
                if (null != sizePicker) {
                    // This sets the same state value 16 that clearText and resetStyle set before
                    // the text is handed over to a restyled editor.
                    sizePicker.setState(16);
                    // The text is read before finishEditing so the content that was being edited
                    // is carried into the new editor built by addTextEditor with the chosen style.
                    Editable text = (Editable) sizePicker.getText();
                    sizePicker.finishEditing();
                    addTextEditor(text, textStyle);
                }
            }
        }

        @Override
        public void setBold(boolean isBold) {
            // The flag is stored even when no text layer is selected. The keyboard is shown in
            // every case.
            isExitPending = isBold;
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    // The field is loaded with the selected text so that typing continues from it.
                    // The caret goes to the end, and an out-of-range index is only logged.
                    String string = sizePicker.getText().toString();
                    textInput.setText(string);
                    try {
                        textInput.setSelection(string.length());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());

                    }
                }
            }
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);
        }


        @Override
        public void setRotation(float progress) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setRotation(progress);
                }
            }
        }

        @Override
        public void setStrokeWidth(int width) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setStrokeWidth(width);
                }
            }
        }

        @Override
        public void setStrokeColor(int color) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setStrokeColor(color);
                }
            }
        }

        @Override
        public void setOutlineWidth(float width) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setOutlineWidth(width);
                }
            }
        }

        @Override
        public void setAlignment(Layout.Alignment alignment) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setAlignment(alignment);
                }
            }
        }

        @Override
        public void setBackground(int color) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setBackground(color);
                }
            }
        }

        @Override
        public void setMaxLines(int maxLines) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setMaxLines(maxLines);
                }
            }
        }

        @Override
        public void resetStyle() {
            isAwaitingCrop = false;
            activeItem = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                if (!scrollView.isScrollEnabled()) {
                    scrollView.setCanScroll(true);
                }
            }
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setState(16);
                }
            }
        }

        @Override
        public void setSkew(int skew) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setSkew(skew);
                }
            }
        }

        @Override
        public void setUnderline(int underline) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setUnderline(underline);
                }
            }
        }

        @Override
        public void setShadowColor(int color) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setShadowColor(color);
                }
            }
        }

        @Override
        public void setHighlight(int type) {
            if (imageProcessor.getSelectedLayer() instanceof TextLayer) {
                Layer.SizePicker sizePicker = ((TextLayer) imageProcessor.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setHighlight(type);
                }
            }
        }
    };

}

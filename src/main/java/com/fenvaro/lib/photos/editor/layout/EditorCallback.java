/*
 * Central editor contract that takes image input (a Uri, a size, a page index, offsets), edit
 * histories, filter tasks, and lock and enable flags, and hands out the per-tool interfaces that
 * panels call. Most getters return an interface from this package, so one EditorCallback reaches
 * many tool contracts. Implementers must also provide StickerShopListener's methods. LayoutType
 * and ColorMode are nested enums whose values come back through getLayoutType and getColorMode.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.shop.listener.StickerShopListener;

import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.util.List;

public interface EditorCallback extends StickerShopListener {
    enum ColorMode {
        DEFAULT,
        WHITE
    }

    enum LayoutType {
        None,
        Single,
        Collage,
        Free,
        Poster,
        Splicing
    }

    /**
     * addGesture and TouchListener.onGesture take the same pipeline Request type.
     */
    void addGesture(Request gesture);

    void reset();

    void setImageUri(Uri localUri);

    void setSize(int width, int height);

    void setPageIndex(int index);

    /**
     * Drops the given previews: each image shows the current state of its history again (a
     * panel's cancel).
     */
    void addLayers(List<EditState> layers);

    /**
     * Adds the given states to their images' histories (a panel's apply).
     */
    void setLayers(List<EditState> layers);

    /**
     * Takes FilterTask lists of the type that ImageListProvider.buildImageList returns.
     */
    void setFilters(List<FilterTask> filters);

    void setLocked(boolean locked);

    void setEnabledState(boolean state);

    EditStack createImageSource(Uri uri);

    void attachFragment(Fragment fragment);

    void setOffset(int offsetX, int offsetY);

    /**
     * Takes two ints and an HsvColor, the same colour type that StickerCallback.scaleSticker
     * takes.
     */
    void applyAction(int step, int index, HsvColor color);

    WhiteBalanceCallback getWhiteBalance();

    ModeCallback getModeCallback();

    CheckGroup getCheckGroup();

    CropCallback getCropCallback();

    TextStyleCallback getTextStyle();

    ScaleControl getScaleControl();

    SliderControl getSliderControl();

    LayerItemCallback getLayerItem();

    BlurControl getBlurControl();

    ToggleGroupCallback getToggleGroup();

    /**
     * LayoutType has six values, and None is one of them.
     */
    LayoutType getLayoutType();

    FilterCallback getFilterCallback();

    OverlayCallback getOverlay();

    ActionListener getActionListener();

    RotateControl getRotateControl();

    EffectCallback getEffectCallback();

    AdjustCallback getAdjustCallback();

    ImageListProvider getImageList();

    SizeCallback getSizeCallback();

    CutoutCallback getCutoutCallback();

    OpacityControl getOpacityControl();

    ItemCallback getItemCallback();

    /**
     * ColorMode has two values, DEFAULT and WHITE.
     */
    ColorMode getColorMode();

    ProcListener getProcListener();

    StickerCallback getStickerCallback();

    PanelController getPanelController();


}

/*
 * Declares what the editor's category bar can ask of the screen hosting the tools: open a panel,
 * add a text or brush layer, toggle a layout, ratio or border, pick images, and read or set a busy
 * flag and a panel lock.
 */
package com.fenvaro.lib.photos.editor.layout;

/**
 * Opens the editor's tool panels; the bottom category bar calls it, the editor activity
 * implements it.
 */
public interface PanelController {
    void showAdjust();

    void showFocus();

    void addText();

    void toggleSplicingPanel(boolean show);

    void showWhiteBalance();

    void pickImage();

    void showSkinSmooth();

    void selectImage();

    boolean isBusy();

    void addBrushLayer();

    void showCrop();

    void showStyle();

    void showFreeBackground();

    void showVignette();

    void toggleBorder();

    void toggleLayoutList();

    void toggleRatio();

    void showBitmapEdit();

    void showBlurBackground();

    void togglePosterPanel(boolean show);

    void setPanelLocked(boolean locked);

    void setBusy(boolean busy);

    void showCutout();

    void showFilterAdjust();

    void toggleCollageLayout();
}

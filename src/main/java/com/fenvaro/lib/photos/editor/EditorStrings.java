package com.fenvaro.lib.photos.editor;

/** Strings of this part, under the names its code reads. */
public final class EditorStrings {

    private EditorStrings() {
    }

    public static final int CUTOUT = sweet.selfie.beauty.camera.R.string.CUTOUT;
    public static final int DUAL_EXPOSURE = sweet.selfie.beauty.camera.R.string.DUAL_EXPOSURE;
    public static final int EMPTY = sweet.selfie.beauty.camera.R.string.EMPTY;
    public static final int K0 = sweet.selfie.beauty.camera.R.string.K0;
    public static final int R = sweet.selfie.beauty.camera.R.string.R;
    public static final int S = sweet.selfie.beauty.camera.R.string.S;
    public static final int STICKER_KIND = sweet.selfie.beauty.camera.R.string.STICKER_KIND;
    public static final int T = sweet.selfie.beauty.camera.R.string.T;
    public static final int TEXT_KIND = sweet.selfie.beauty.camera.R.string.TEXT_KIND;
    public static final int textHint = sweet.selfie.beauty.camera.R.string.text_hint;
    public static final int U = sweet.selfie.beauty.camera.R.string.U;
    public static final int V = sweet.selfie.beauty.camera.R.string.V;
    public static final int W = sweet.selfie.beauty.camera.R.string.W;
    public static final int X = sweet.selfie.beauty.camera.R.string.X;
    public static final int Y = sweet.selfie.beauty.camera.R.string.Y;
    public static final int Z = sweet.selfie.beauty.camera.R.string.Z;
    public static final int a0 = sweet.selfie.beauty.camera.R.string.a0;
    public static final int backgroundTitle = sweet.selfie.beauty.camera.R.string.backgroundTitle;
    public static final int collageName = sweet.selfie.beauty.camera.R.string.collageName;
    public static final int colorTitle = sweet.selfie.beauty.camera.R.string.colorTitle;
    public static final int cutout_empty_tip = sweet.selfie.beauty.camera.R.string.cutout_empty_tip;
    public static final int defaultText = sweet.selfie.beauty.camera.R.string.defaultText;
    public static final int e = sweet.selfie.beauty.camera.R.string.e;
    public static final int edit_title = sweet.selfie.beauty.camera.R.string.edit_title;
    public static final int editor_installed_tips = sweet.selfie.beauty.camera.R.string.editor_installed_tips;
    public static final int effect_close = sweet.selfie.beauty.camera.R.string.effect_close;
    public static final int effect_fade_in = sweet.selfie.beauty.camera.R.string.effect_fade_in;
    public static final int effect_fade_out = sweet.selfie.beauty.camera.R.string.effect_fade_out;
    public static final int effect_max_opacity = sweet.selfie.beauty.camera.R.string.effect_max_opacity;
    public static final int effect_opacity_change = sweet.selfie.beauty.camera.R.string.effect_opacity_change;
    public static final int effect_opacity_reset = sweet.selfie.beauty.camera.R.string.effect_opacity_reset;
    public static final int effect_opacity_value = sweet.selfie.beauty.camera.R.string.effect_opacity_value;
    public static final int effect_open = sweet.selfie.beauty.camera.R.string.effect_open;
    public static final int effect_value_too_high = sweet.selfie.beauty.camera.R.string.effect_value_too_high;
    public static final int effect_value_too_low = sweet.selfie.beauty.camera.R.string.effect_value_too_low;
    public static final int emptyItemLabel = sweet.selfie.beauty.camera.R.string.emptyItemLabel;
    public static final int filterArt = sweet.selfie.beauty.camera.R.string.filterArt;
    public static final int filterBlackWhite = sweet.selfie.beauty.camera.R.string.filterBlackWhite;
    public static final int filterPanelTitle = sweet.selfie.beauty.camera.R.string.filterPanelTitle;
    public static final int filter_bw = sweet.selfie.beauty.camera.R.string.filter_bw;
    public static final int filter_elite = sweet.selfie.beauty.camera.R.string.filter_elite;
    public static final int filter_fade = sweet.selfie.beauty.camera.R.string.filter_fade;
    public static final int filter_frozen = sweet.selfie.beauty.camera.R.string.filter_frozen;
    public static final int filter_normal = sweet.selfie.beauty.camera.R.string.filter_normal;
    public static final int filter_retro = sweet.selfie.beauty.camera.R.string.filter_retro;
    public static final int filter_vintage = sweet.selfie.beauty.camera.R.string.filter_vintage;
    public static final int fontSample0 = sweet.selfie.beauty.camera.R.string.fontSample0;
    public static final int fontSample1 = sweet.selfie.beauty.camera.R.string.fontSample1;
    public static final int fontSample2 = sweet.selfie.beauty.camera.R.string.fontSample2;
    public static final int fontSample3 = sweet.selfie.beauty.camera.R.string.fontSample3;
    public static final int fontSample4 = sweet.selfie.beauty.camera.R.string.fontSample4;
    public static final int fontSample5 = sweet.selfie.beauty.camera.R.string.fontSample5;
    public static final int fontSample6 = sweet.selfie.beauty.camera.R.string.fontSample6;
    public static final int fontSample7 = sweet.selfie.beauty.camera.R.string.fontSample7;
    public static final int fontSample8 = sweet.selfie.beauty.camera.R.string.fontSample8;
    public static final int fontSample9 = sweet.selfie.beauty.camera.R.string.fontSample9;
    public static final int image_already_added = sweet.selfie.beauty.camera.R.string.image_already_added;
    public static final int out_of_memory_tip = sweet.selfie.beauty.camera.R.string.out_of_memory_tip;
    public static final int quality_high = sweet.selfie.beauty.camera.R.string.quality_high;
    public static final int quality_low = sweet.selfie.beauty.camera.R.string.quality_low;
    public static final int quality_medium = sweet.selfie.beauty.camera.R.string.quality_medium;
    public static final int select_photo = sweet.selfie.beauty.camera.R.string.select_photo;
    public static final int settings_saved = sweet.selfie.beauty.camera.R.string.settings_saved;
    public static final int shadowTitle = sweet.selfie.beauty.camera.R.string.shadowTitle;
    public static final int singleImage = sweet.selfie.beauty.camera.R.string.singleImage;
    public static final int style_default = sweet.selfie.beauty.camera.R.string.style_default;
    public static final int style_dialog_message = sweet.selfie.beauty.camera.R.string.style_dialog_message;
    public static final int style_dialog_title = sweet.selfie.beauty.camera.R.string.style_dialog_title;
    public static final int style_white = sweet.selfie.beauty.camera.R.string.style_white;
    public static final int swapFailed = sweet.selfie.beauty.camera.R.string.swapFailed;
    public static final int swapNotAvailable = sweet.selfie.beauty.camera.R.string.swapNotAvailable;
    public static final int toolMaxScale = sweet.selfie.beauty.camera.R.string.toolMaxScale;
    public static final int toolScaleCancel = sweet.selfie.beauty.camera.R.string.toolScaleCancel;
    public static final int toolScaleEnd = sweet.selfie.beauty.camera.R.string.toolScaleEnd;
    public static final int toolScaleFactor = sweet.selfie.beauty.camera.R.string.toolScaleFactor;
    public static final int toolScaleReset = sweet.selfie.beauty.camera.R.string.toolScaleReset;
    public static final int toolScaleStart = sweet.selfie.beauty.camera.R.string.toolScaleStart;
    public static final int toolScaleUpdate = sweet.selfie.beauty.camera.R.string.toolScaleUpdate;
}

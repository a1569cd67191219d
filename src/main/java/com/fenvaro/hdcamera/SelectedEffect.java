package com.fenvaro.hdcamera;

import com.fenvaro.hdcamera.remote.entity.EffectBean;

/**
 * The effect the user picked, shared by the camera and the editing screens. One effect is active
 * at a time, whichever panel (sticker or effect) it was picked from.
 */
public class SelectedEffect {
    private static final SelectedEffect INSTANCE = new SelectedEffect();
    private EffectBean currentEffect;
    private int index;
    private String path;

    public static SelectedEffect getInstance() {
        return INSTANCE;
    }

    public EffectBean getCurrentEffect() {
        return currentEffect;
    }

    public void setCurrentEffect(EffectBean effect) {
        currentEffect = effect;
    }

    /** The effect waiting to be applied once its download ends. */
    public EffectBean getPendingEffect() {
        return currentEffect;
    }

    public EffectBean getSelectedSticker() {
        return currentEffect;
    }

    public EffectBean getSelectedEffect() {
        return currentEffect;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

/*
 * Callback contract between the effect lists and their host: refresh, current effect, apply,
 * download and delete notifications.
 */
package com.fenvaro.hdcamera.effect;

import com.fenvaro.hdcamera.remote.entity.EffectBean;

public interface EffectActionListener {
    void onEffectsUpdated();
    EffectBean getCurrentEffect();
    void onEffectApplied(EffectBean effect);
    void onEffectDownloaded(EffectBean effectBean);
    void onEffectDeleted(EffectBean effectBean);
}

/*
 * Declares the reads and writes on stored effects and effect sets: single inserts and updates,
 * deletes by name or in bulk, and lookups by type id, type name or name. Methods that return
 * LiveData hand their lists to observers, and the others return a plain result for each call.
 */
package com.fenvaro.hdcamera.remote.entity;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Access to the effects and effectSet tables; EffectDaoImpl holds the queries.
 */
public interface EffectDao {
    void insertEffect(EffectBean bean);

    void insertEffectSet(EffectSet effectSet);

    void deleteAllEffects();

    void deleteAllEffectSets();

    LiveData<List<EffectBean>> getEffectsByTypeIdLive(int typeId);

    EffectBean getEffectByName(String effectName);

    LiveData<List<EffectSet>> getEffectSetsLive();

    EffectSet getEffectSetByName(String effectSetName);

    void deleteEffectByName(String effectName);

    LiveData<List<EffectBean>> getHotEffectsLive();

    LiveData<List<EffectBean>> getExistingEffectsLive();

    void updateEffect(EffectBean bean);

    List<EffectBean> getEffectsByTypeName(String typeName);

    LiveData<List<EffectBean>> getLocalEffectsLive();

    List<EffectBean> getLocalEffects();
}

/*
 * Hands the UI LiveData lists of effects from the DAO, looking up the database singleton with the
 * Application context on each call.
 */
package com.fenvaro.hdcamera.remote;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;

import java.util.List;

public class EffectViewModel extends androidx.lifecycle.AndroidViewModel {
    public EffectViewModel(Application application){
        super(application);
    }
    /**
     * The hot effects list, as the DAO defines it.
     */
    public LiveData<List<EffectBean>> getEffects(){
        return EffectDatabase.getInstance(getApplication()).getEffectDao().getHotEffectsLive();
    }

    /**
     * Effects the DAO reports as existing, which download tasks mark with setExist(true).
     */
    public LiveData<List<EffectBean>> getDownloadedEffects(){
        return EffectDatabase.getInstance(getApplication()).getEffectDao().getExistingEffectsLive();
    }

    public LiveData<List<EffectBean>> getUnfinishedEffects(){
        return EffectDatabase.getInstance(getApplication()).getEffectDao().getLocalEffectsLive();
    }

    /**
     * typeId passes straight to the DAO, for example 8, the type that EffectDownloader fetches an
     * extra file for.
     */
    public LiveData<List<EffectBean>> getEffectsByType(int typeId){
        return EffectDatabase.getInstance(getApplication()).getEffectDao().getEffectsByTypeIdLive(typeId);
    }

}

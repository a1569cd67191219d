package com.fenvaro.hdcamera.remote;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.remote.entity.EffectSet;

import java.util.List;

/**
 * Exposes the effect sets from the database as LiveData, using the Application context returned by
 * getApplication.
 */
public class EffectListViewModel extends androidx.lifecycle.AndroidViewModel {

    public EffectListViewModel(Application application){
        super(application);
    }

    public LiveData<List<EffectSet>> getEffects(){
        return EffectDatabase.getInstance(getApplication()).getEffectDao().getEffectSetsLive();
    }

}

/*
 * Holds one static MutableLiveData of TimeItem, shared by every caller through INSTANCE. The
 * private constructor prevents other instances.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import androidx.lifecycle.MutableLiveData;

import com.fenvaro.photos.gallery.data.bean.TimeItem;

import org.jetbrains.annotations.NotNull;

/**
 * 接受更新TimeItem
 * */
public final class TimeLiveDataHolder {
    @NotNull
    public static final TimeLiveDataHolder INSTANCE = new TimeLiveDataHolder();

    @NotNull
    private static final MutableLiveData< TimeItem> timeItemsLiveData = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<TimeItem> getTimeItemsLiveData() {
        return timeItemsLiveData;
    }

    private TimeLiveDataHolder() {
    }
}

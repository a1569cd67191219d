/*
 * Provides EditState and Uri lists, and builds FilterTask lists from pairs of filters and params.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.net.Uri;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;

import androidx.core.util.Pair;

import java.util.List;

public interface ImageListProvider {

    List<EditState> getFilters();

    List<Uri> getUris();

     /**
      * Each pair holds an ImageFilter subclass and a BaseParams value, and checkGpu is passed as a
      * separate flag.
      */
     List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> filterParamsList,boolean checkGpu);
}

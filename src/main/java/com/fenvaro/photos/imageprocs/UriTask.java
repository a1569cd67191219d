/*
 * Carries what a final save needs: an image path string, the ImageProcessor to notify, the
 * FinalEditor and the ImageSaver options, all set at construction. It always has the Final process
 * type and writes nothing when serialized.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.pipeline.Request;

public class UriTask extends Request<ProcessType, Uri, Void> {

    private final String path;
    private ImageProcessor listener;
    private final ImageSaver options;
    private final FinalEditor pipeline;

    public UriTask(String uri, ImageProcessor listener, FinalEditor pipeline, ImageSaver options) {
        super(ProcessType.Final);

        this.path = uri;
        this.listener = listener;
        this.pipeline = pipeline;
        this.options = options;
    }

    public ImageProcessor getListener() {
        return listener;
    }

    public FinalEditor getPipeline() {
        return pipeline;
    }

    public ImageSaver getOptions() {
        return options;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void serialize(JsonWriter writer) {
    }
}

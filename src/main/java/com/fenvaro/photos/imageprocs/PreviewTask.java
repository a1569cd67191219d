/*
 * Produces preview EditStates for the pipeline from FilterTasks. submit records each task at the
 * head of pendingRequests and may cancel an earlier equal task. compute then drops the task from
 * that list and skips it if it is cancelled. Process type 2 runs the task's preset filters over a
 * copy of the stack's current bitmap and computes an RGB histogram. Process type 1 loads the
 * task's Uri through Glide at icon size. onResult hands the non-null state to its editor's
 * callback.
 */
package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.util.Pair;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.history.BitmapHolder;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Pipeline;
import com.fenvaro.photos.imageprocs.pipeline.PipelineTask;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PreviewTask extends PipelineTask<FilterTask, Void, EditState> {
    private ImageFilterRegistry filters;

    private EditManager editManager;
    private RequestBuilder<Bitmap> requestBuilder;
    private RequestOptions requestOptions;
    private ArrayList<FilterTask> pendingRequests = new ArrayList<>();
    PreviewTask(Context context, EditManager editManager, ImageFilterRegistry filters, Pipeline owner, int iconSize) {
        super(owner);
        this.editManager = editManager;
        this.filters = filters;
        // Asks Glide for an iconSize × iconSize target. The builder is cloned here and again per
        // load so each request gets its own options.
        this.requestOptions = new RequestOptions().override(iconSize, iconSize);
        this.requestBuilder = Glide.with(context).asBitmap().apply(requestOptions).clone();
    }
    @Override
    public Kind getKind() {
        return ProcessType.Preview;
    }

    @Override
    public EditState compute(FilterTask task) {
        // Runs even for cancelled tasks, so a skipped task still leaves the pending list.
        pendingRequests.remove(task);
        if (task.isCancelled()) {
            return null;
        }
        try {
            task.notifyFinish();
            Log.d("PreviewProcessTask", "doInBackground");
            long start = System.currentTimeMillis();
            EditStack processor = editManager.getStack(task.getUri());
            // A pooled state is created for every non-cancelled task. Process types other than 1
            // and 2 return it without a bitmap.
            EditState state = processor.createPooledItem(task, task.getUri());
            if (task.getProcessType() == 2) {
                BitmapHolder current = processor.current();
                if (current != null) {
                    List presets = task.getPresets();
                    Bitmap bitmap = current.copyBitmap();
                    if (bitmap != null) {
                        // Filters are applied in list order, and each output feeds the next, so
                        // reordering presets changes the result. Each Pair holds a filter Class
                        // and its BaseParams.
                        for (Pair filter : (List<Pair>) presets) {
                            bitmap = this.filters.getFilter((Class) filter.first)
                                    .apply(bitmap, (BaseParams) filter.second);
                        }
                        state.setBitmap(bitmap);
                        try {
                            // 统计 RGB 三通道直方图
                            int[] histogram = state.getHistogram();
                            if ( bitmap != null && !bitmap.isRecycled()) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                int[] pixels = new int[width * height];
                                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                for (int yAxis = 0; yAxis < width; ++yAxis) {
                                    for (int xAxis = 0; xAxis < height; ++xAxis) {
                                        // yAxis walks columns and xAxis walks rows, so the index
                                        // is column + row × width. This matches the row-major
                                        // layout getPixels fills with stride width, and each pixel
                                        // is counted once.
                                        int pixel = pixels[yAxis + xAxis * width];
                                        int R = Color.red(pixel);
                                        int G = Color.green(pixel);
                                        int B = Color.blue(pixel);
                                        histogram[R]++;
                                        histogram[256 + G]++;
                                        histogram[256 + 256 + B]++;
                                    }
                                }
                            }
                            state.setHistogram(histogram);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Only crop-enabled tasks push the filtered state onto the edit stack;
                        // others just return it.
                        if (task.isCropEnabled()) {
                            processor.add(state);
                        }
                    }
                }
                long end = System.currentTimeMillis();
                long costTime = end - start;
                Log.d("PreviewProcessTask", "doInBackground: costTime=" + costTime);
            } else if (task.getProcessType() == 1) {
                // future.get blocks this call until Glide finishes decoding.
                Future<Bitmap> future = requestBuilder.load(task.getUri()).apply(requestOptions).clone().submit();
                try {
                    Bitmap bitmap = future.get();
                    state.setBitmap(bitmap);
                    processor.add(state);
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("PreviewProcessTask", "image load failed", e);
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt flag so code further up can still see the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            }
            // Not reached on the null-returning failure paths, so those tasks never get
            // notifyStart.
            task.notifyStart();
            return state;

        } catch (OutOfMemoryError error) {
            // On OutOfMemoryError, the task yields null, which onResult ignores.
            System.gc();
            return null;
        }
    }

    @Override
    public void onResult(EditState result) {
        if (result == null) {
            return;
        }
        Request editor = result.getEditor();
        if (editor != null) {
            ResultCallback callback = editor.getCallback();
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public boolean submit(FilterTask task) {
        if (pendingRequests.size() > 0) {
            try {
                FilterTask pendingTask = pendingRequests.get(0);
                // Only the newest pending task is compared. If the incoming equal task is loading,
                // the earlier one stays active; otherwise it is cancelled. The incoming task's
                // loading flag is cleared either way.
                if (pendingTask != null && pendingTask.equals(task))
                {
                    if (task.isLoading())
                    {
                        pendingTask.setCancelled(false);
                    } else {
                        pendingTask.setCancelled(true);
                    }
                    task.setLoading(false);
                }
            } catch (IndexOutOfBoundsException e) {
                // 忽略越界
            }
        }
        // Inserting at index 0 keeps the newest request first for the next comparison.
        pendingRequests.add(0, task);
        return super.submit(task);
    }
}

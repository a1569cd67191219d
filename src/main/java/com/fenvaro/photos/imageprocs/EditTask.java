package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Pipeline;
import com.fenvaro.photos.imageprocs.pipeline.PipelineTask;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders a saved edit at output size and writes it to the album: the edit's JSON is read back
 * into the task's editor, the images of its layers are loaded and filtered at full size, the
 * editor is drawn into a bitmap and the bitmap is compressed into the album folder.
 */
class EditTask extends PipelineTask<UriTask, Void, Uri> {
    private final Context context;
    private final EditManager editManager;
    private final ImageFilterRegistry filters;

    EditTask(Context context, Pipeline owner, EditManager editManager, ImageFilterRegistry filters) {
        super(owner);
        this.context = context;
        this.editManager = editManager;
        this.filters = filters;
    }

    @Override
    public Kind getKind() {
        return ProcessType.Final;
    }

    @Override
    public Uri compute(UriTask task) {
        ImageProcessor editor = task.getListener();
        FinalEditor finalEditor = task.getPipeline();
        ImageSaver saver = task.getOptions();
        // The restored layers report their image sizes to the final editor, which sizes the output.
        editor.setEditorView(finalEditor);
        try {
            run(editor.deSerialize(JSON.parseObject(task.getPath()), ProcessType.Final), saver, new HashMap<>());
        } catch (IllegalStateException e) {
            return null;
        }
        finalEditor.requestLayout();
        Bitmap bitmap = finalEditor.getFinalBitmap();
        if (bitmap == null) {
            return null;
        }
        String path = saver.createAlbumPath(System.currentTimeMillis());
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(saver.getFormat(), saver.getQuality(), out)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            finalEditor.recycle();
        }
        if (saver.isAddToGallery()) {
            // The album gets a row for the file, and the result screen reads the file back
            // through it.
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DATA, path);
            values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, new java.io.File(path).getName());
            values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, saver.getMimeType());
            values.put(android.provider.MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            Uri row = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (row != null) {
                return row;
            }
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{saver.getMimeType()}, null);
        }
        return Uri.fromFile(new java.io.File(path));
    }

    @Override
    public void onResult(Uri uri) {
    }

    /** The saved file's Uri goes to the callback of the task that asked for it. */
    @Override
    public void runAndPost(UriTask request) {
        Uri uri = compute(request);
        ResultCallback<Uri> callback = request.getCallback();
        if (callback != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (uri != null) {
                    callback.onResult(uri);
                } else {
                    callback.onFileDeleted();
                }
            });
        }
    }

    /**
     * Runs the loading tasks of the restored layers here, one after the other; as in the preview,
     * each filter step of an image starts from the previous step's result for that image.
     */
    private void run(Request request, ImageSaver saver, Map<Uri, Bitmap> results) {
        if (request instanceof Iterable) {
            for (Object child : (Iterable<?>) request) {
                run((Request) child, saver, results);
            }
        } else if (request instanceof ResultTask) {
            ResultTask task = (ResultTask) request;
            task.complete(task.compute());
        } else if (request instanceof FilterTask) {
            FilterTask task = (FilterTask) request;
            EditState state = editManager.getStack(task.getUri()).createItem(task, task.getUri());
            try {
                Bitmap bitmap = task.getProcessType() == 2 ? results.get(task.getUri()) : null;
                if (bitmap == null) {
                    // The filters draw into a copy: the bitmap Glide hands out is the one it keeps
                    // for the Uri, which later loads of the photo get.
                    ImageSaver.MaxSize size = saver.getMaxSize();
                    FutureTarget<Bitmap> target = Glide.with(context).asBitmap().load(task.getUri())
                            .submit(size.getWidth(), size.getHeight());
                    try {
                        bitmap = target.get().copy(Bitmap.Config.ARGB_8888, true);
                    } finally {
                        Glide.with(context).clear(target);
                    }
                }
                for (Pair<?, ? extends BaseParams> filter : (List<Pair<?, ? extends BaseParams>>) (List) task.getPresets()) {
                    bitmap = filters.getFilter((Class) filter.first).apply(bitmap, filter.second);
                }
                results.put(task.getUri(), bitmap);
                state.setBitmap(bitmap);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ResultCallback callback = task.getCallback();
            if (callback != null) {
                callback.onResult(state);
            }
        }
    }
}

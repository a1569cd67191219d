package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Finalizes a pending video entry on the executor and completes with the same uri.
 */
class UpdateUriTask implements d.f.a.b.c_2<Uri> {
    final MediaSaveViewModel viewModel;
    final Uri uri;
    final ContentResolver resolver;

    UpdateUriTask(MediaSaveViewModel viewModel, Uri uri, ContentResolver resolver) {
        this.viewModel = viewModel;
        this.uri = uri;
        this.resolver = resolver;
    }

    /**
     * Returns null right away; UpdateUriRunnable completes later.
     */
    @Override
    public Object a(d.f.a.b.a<Uri> completer) {
        viewModel.executor.execute(new UpdateUriRunnable(UpdateUriTask.this, completer));
        return null;
    }
}

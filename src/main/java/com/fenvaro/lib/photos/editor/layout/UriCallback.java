/*
 * Two callbacks, one handing over a picked Uri and one an int index.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.net.Uri;

public interface UriCallback {
    void onUriPicked(Uri uri);

    void onIndexChanged(int index);
}

/*
 * One callback that carries an int request id and a LensRatio result.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imageprocs.LensRatio;

public interface ProcListener {
    void onProcFinished(int requestId, LensRatio result);
}

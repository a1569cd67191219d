package com.fenvaro.photos.imageprocs.result;

import com.fenvaro.photos.imageprocs.geometry.Bounds;

/**
 * What cancelling a cut-out returns to the cut-out panel: the panel keeps it as the cut-out's
 * bounds and hands it to the first edit state (EditState.applyGeometry). The editor returns an
 * empty result.
 */
public class ProcessResult extends Bounds {
}

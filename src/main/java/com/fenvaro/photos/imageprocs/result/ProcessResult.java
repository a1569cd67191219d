package com.fenvaro.photos.imageprocs.result;

/**
 * What cancelling a cut-out returns to the cut-out panel: the editor hands back an empty result
 * and the panel reads nothing from it.
 */
public class ProcessResult {
}

package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Listens to an IndicatorSeekBar: each move, the start of a drag, and its end with the final
 * progress.
 */
public interface IndicatorListener {
    void onSeekEvent(SeekBarEvent event);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onProgressChanged(IndicatorSeekBar seekBar);
}

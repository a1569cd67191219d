package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Stand-in for the listener of the vendored indicator seek bar: told while the thumb moves and
 * when a drag starts and ends.
 */
public interface IndicatorListener {
    void onSeeking(SeekBarEvent event);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}

/*
 * Holds one progress report of an IndicatorSeekBar: the bar, its new progress and whether a touch
 * caused it.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * One move of an IndicatorSeekBar.
 */
public class SeekBarEvent {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekBarEvent(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}

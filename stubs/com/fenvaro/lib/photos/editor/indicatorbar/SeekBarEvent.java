package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Stand-in for the vendored indicator seek bar's move event: the bar, its progress and whether the
 * user moved it.
 */
public class SeekBarEvent {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    public SeekBarEvent(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}

/*
 * Adapts SeekBar so that a single IndicatorListener gets its callbacks through an adapter set up
 * in setOnSeekChangeListener. Each progress change is packed into a SeekBarEvent. The start and
 * the end of a drag pass this bar itself, and the end goes to the listener's onProgressChanged.
 * Passing null removes any listener.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The editor's seek bar with a listener that receives the progress as an event: a plain SeekBar
 * that reports to an IndicatorListener.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final IndicatorListener listener) {
        // Null clears the platform listener, so the adapter never calls a null listener.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // IndicatorSeekBar.this is passed rather than seekBar so the listener gets this
                // type without a cast; fromUser tells a drag apart from a setProgress call.
                listener.onSeekEvent(new SeekBarEvent(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The end of a drag reaches the listener as onProgressChanged, and the bar's own
                // progress is then the final value.
                listener.onProgressChanged(IndicatorSeekBar.this);
            }
        });
    }
}

/*
 * Drives the activity's requested orientation from the device angle reported by an
 * OrientationEventListener. A portrait flag records which kind of orientation was requested last.
 * Angles have no effect until enableOrientationListener is called, and none after
 * disableOrientationListener. toggleOrientation flips the same flag by hand; while the listener is
 * enabled, the next angle inside a band of the other kind requests that kind again.
 */
package com.fenvaro.simplevideoplayer.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.OrientationEventListener;

import org.jetbrains.annotations.NotNull;

@SuppressLint("SourceLockedOrientationActivity")
public final class ScreenOrientationLocker {
    private final OrientationEventListener orientationListener;
    private final Activity activity;
    /**
     * Starts true and is set true after requests of values 1 and 10, false after values 0 and 8.
     * It gates every request, so a band only fires when the kind changes.
     */
    private boolean portrait;

    public ScreenOrientationLocker(@NotNull Activity mActivity) {
        this.activity = mActivity;
        portrait = true;
        // Requests the orientation matching the device angle whenever it crosses between portrait and landscape.
        orientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles 70 to 110 inclusive request value 8, 161 to 200 value 10, 251 to 290
                // value 0, and 340 to 360 or 0 to 19 value 1. Angles in the gaps between bands,
                // and the -1 reported when the device lies flat, change nothing. Example: 75 with
                // portrait true requests 8 and clears the flag, and a later 80 is then ignored.
                if (70 > orientation || 110 < orientation) {
                    if (161 > orientation || 200 < orientation) {
                        if (251 > orientation || 290 < orientation) {
                            if ((340 <= orientation && 360 >= orientation) || (0 <= orientation && 19 >= orientation)) {
                                if (!portrait) {
                                    activity.setRequestedOrientation(1);
                                    portrait = true;
                                }
                            }
                        } else if (portrait) {
                            activity.setRequestedOrientation(0);
                            portrait = false;
                        }
                    } else if (!portrait) {
                        activity.setRequestedOrientation(10);
                        portrait = true;
                    }
                } else if (portrait) {
                    activity.setRequestedOrientation(8);
                    portrait = false;
                }
            }
        };
    }

    public final void disableOrientationListener() {
        orientationListener.disable();
    }

    public final void enableOrientationListener() {
        orientationListener.enable();
    }

    public final boolean isPortrait() {
        return portrait;
    }

    /**
     * Requests value 0 from portrait or value 1 otherwise, then flips the flag, without checking
     * the sensor angle.
     */
    public final void toggleOrientation() {
        if (portrait) {
            activity.setRequestedOrientation(0);
        } else {
            activity.setRequestedOrientation(1);
        }
        portrait = !portrait;
    }
}

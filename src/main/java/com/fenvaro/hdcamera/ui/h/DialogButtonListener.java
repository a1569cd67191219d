/*
 * Callback for a dialog button press, receiving the clicked view.
 */
package com.fenvaro.hdcamera.ui.h;

import android.view.View;

public interface DialogButtonListener {
    void onButtonClick(View v);
}

/*
 * One callback that reports a change by handing over an int array.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ArrayCallback {
    void onArrayChanged(int[] value);
}

/*
 * Declares three callbacks: a reset, a completed PIN string, and a change carrying length and the
 * partial PIN.
 */
package com.fenvaro.pinview.pin;

public interface PinInputListener {
    void onReset();
    void onComplete(String pin);
    void onPinChanged(int length, String intermediatePin);
}

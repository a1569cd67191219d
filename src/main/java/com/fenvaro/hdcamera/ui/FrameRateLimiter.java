/*
 * Paces a loop to a fixed interval of about 33.3 ms by sleeping until the next slot. Each slot is
 * measured from an anchor time, not from the previous call, so timing errors do not add up.
 */
package com.fenvaro.hdcamera.ui;

public class FrameRateLimiter {
    private int frameCount;
    private long lastFrameTime;
    private long frameIntervalNanos = 33_333_333;
    /**
     * 等待到下一次图片渲染
     */
    public void waitForNextFrame() {
        try {
            if (frameCount == 0 || frameCount > 600000) {
                lastFrameTime = System.nanoTime();
                frameCount = 0;
            }

            // The target uses the count before the increment. The first call targets the anchor
            // itself and returns at once; the fourth (count 3) targets anchor + 99,999,999 ns. A
            // call already past its target does not sleep, so a late loop runs unthrottled until
            // it catches up.
            long nextFrameTime = lastFrameTime + frameIntervalNanos * frameCount++;
            long currentFrameTime = System.nanoTime();
            long sleepTimeNanos = nextFrameTime - currentFrameTime;

            if (sleepTimeNanos > 0) {
                long millis = sleepTimeNanos / 1_000_000;
                int nanos = (int) (sleepTimeNanos % 1_000_000);
                Thread.sleep(millis, nanos);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        lastFrameTime = 0;
        frameCount = 0;
    }
}

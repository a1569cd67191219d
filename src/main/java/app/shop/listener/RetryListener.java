/*
 * Single-method callback asking the implementer to retry.
 */
package app.shop.listener;

public interface RetryListener {
    void onRetry();
}

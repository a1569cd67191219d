/*
 * Single-method callback reporting a dismissal, with no arguments.
 */
package app.shop.listener;

public interface DismissListener {
    void onDismiss();
}

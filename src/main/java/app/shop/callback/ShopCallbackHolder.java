/*
 * Abstract source of a ShopCallbackListener; ShopCallbackUtil creates its concrete subclass by
 * reflection.
 */
package app.shop.callback;

public abstract class ShopCallbackHolder {
    public abstract ShopCallbackListener getListener();
}

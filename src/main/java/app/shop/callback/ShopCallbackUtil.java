/*
 * Creates the ShopCallbackHolder by loading a class by name and calling its no-argument
 * constructor, so this file holds no compile-time reference to the concrete holder.
 */
package app.shop.callback;

import android.util.Log;

public class ShopCallbackUtil {
    public static ShopCallbackHolder createHolder() {
        Class holderClazz = null;
        try {
            // The name the obfuscated build used was "e.c.b.a.d.n.b"; in this tree the holder is
            // app.shop.callback.b.
            holderClazz = Class.forName("app.shop.callback.b");
            // Each reflective failure is logged and yields null, so callers must check the result;
            // renaming or moving class b makes this return null instead of breaking the build.
            return (ShopCallbackHolder) holderClazz.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("StickerShopCallbackUtil", "ClassNotFoundException  " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e("StickerShopCallbackUtil", "InstantiationException  " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("StickerShopCallbackUtil", "IllegalAccessException  " + e.getMessage());
        }
        return null;
    }
}

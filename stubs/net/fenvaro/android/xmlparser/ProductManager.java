// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the list of promoted products.
// Without its server the list is empty.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ProductManager {

    /** Reports the product list, which is empty without the server, as a load would. */
    public static void loadProducts(Activity activity, OnProductsLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onProductsLoaded(new ArrayList<>()));
    }

    /** Nothing reads the products back: there is none to show. */
    public static void setProducts(ArrayList<ProductItem> products) {
    }

    public static void refreshProducts(Activity activity) {
    }
}

/*
 * Concrete ShopCallbackHolder whose listener is a single HdCameraNavigator, created in the
 * constructor and returned by every getListener call.
 */
package app.shop.callback;

import com.fenvaro.hdcamera.HdCameraNavigator;

// Instantiated by name through reflection in ShopCallbackUtil.
final class b extends ShopCallbackHolder {
    private final ShopCallbackListener callback;

    b() {
        callback = new HdCameraNavigator();
    }

    @Override
    public ShopCallbackListener getListener() {
        return callback;
    }
}

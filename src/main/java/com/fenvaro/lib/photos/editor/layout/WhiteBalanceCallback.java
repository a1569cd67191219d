/*
 * White-balance contract: reset, select by WBalanceParams, an enabled flag and an int temperature.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imagefilters.ImageFilterWBalance;

public interface WhiteBalanceCallback {
    void onWbReset();

    void onWbSelect(ImageFilterWBalance.WBalanceParams params);

    void setWbEnabled(boolean flag);

    void setWbTemp(int temp);
}

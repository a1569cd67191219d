package com.fenvaro.photos.imagefilters.params;

/**
 * A slider value of a named filter; async asks the filter to reload the bitmap before it runs.
 */
public class NamedParams extends SharpenParams {
    public Boolean async = false;

    public NamedParams(String name, int value, int minValue, int maxValue) {
        super(name, value, minValue, maxValue);
    }
}

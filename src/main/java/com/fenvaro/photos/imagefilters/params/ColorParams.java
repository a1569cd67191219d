/*
 * Holds one ARGB colour fixed at construction; a saved edit gets only the filter's name for it.
 */
package com.fenvaro.photos.imagefilters.params;

/**
 * A colour (ARGB int) parameter.
 */
public class ColorParams extends BaseParams {
    private int value;

    public ColorParams(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

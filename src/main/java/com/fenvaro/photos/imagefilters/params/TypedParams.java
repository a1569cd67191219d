package com.fenvaro.photos.imagefilters.params;

/**
 * Parameters made of several sub-parameters of type T; mode 0 means nothing to apply.
 */
public abstract class TypedParams<T extends BaseParams> extends BaseParams {
    public int mode = 1;

    public TypedParams(String name) {
        super(name);
    }
}

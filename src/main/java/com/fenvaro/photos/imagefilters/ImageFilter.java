package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;

/**
 * ImageFilter表示过滤器，其中过滤器提供一个方法来对应用该过滤器的位图进行操作：
 * {@link ImageFilter#apply(Bitmap, BaseParams)}.
 * <p>
 * 过滤器必须带有{@link BaseParams}参数。子类必须定义它们期望的具体参数类型。
 * <p>
 * 每组过滤器都需要一个可用的{@link FilterInfo}，该信息定义了实现过滤所需的相关信息。
 */
public abstract class ImageFilter<P extends BaseParams> {

    /**
     * 获取过滤器的名称。
     */
    public abstract String getName();

    /**
     * The subclasses here change src in place and return that same bitmap. A null params returns
     * it unchanged.
     */
    public abstract Bitmap apply(Bitmap src, P params);

    protected native void nativeApplyGradientFilter(Bitmap src, int width, int height, int[] hsvArray, int[] array, int[] mask);

    /**
     * Does nothing by default. A filter that keeps state between calls can override it.
     */
    public void reset() {
    }

    /**
     * FilterInfo描述过滤器。它返回该过滤器的名称，并定义将生成该过滤器的ImageFilter，
     * 并与特定子类关联。此外，它还定义了用户看到的图像，要应用过滤器，需要参数和参数范围。
     */
    public interface FilterInfo<T extends BaseParams> {

        int getNameResId();

        Class<? extends ImageFilter> getFilterClass();

        /**
         * Returns the key that identifies the type of FilterParams and the Filter to apply.
         */
        String getKey();

        int getIconResId();

        T createParams();
    }
}

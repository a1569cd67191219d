/*
 * Declares an item with an associated image that can be set as a URL, a Drawable or a drawable
 * resource id, beside the id, foreign id, tag and callback accessors. Apart from the callback
 * pair, each accessor has a twin taking a className string, which the ImageDefaultsKt defaults
 * ignore.
 */
package app.model.traits;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

/**
 * 该项目具有关联图片
 */
public interface ImageItem2 extends Item {

    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    String getId();

    String getId(String className);

    String getForeignId();

    String getForeignId(String className);

    @Nullable
    Object getTag();

    Object getTag(String className);

    void setId(final String value);

    void setId(final String value, String className);

    void setForeignId(final String value);

    void setForeignId(final String value, String className);

    void setTag(@Nullable Object value);

    void setTag(final Object value, String className);

    /**
     * There is no matching getter. A resource id is turned into a Drawable and read back through
     * getImageDrawable.
     */
    void setImageRes(@DrawableRes int res);

    @Nullable
    String getImageUrl();

    @Nullable
    String getImageUrl(String className);

    void setImageUrl(@Nullable String value);

    void setImageUrl(@Nullable String value, String className);

    void setImageRes(@DrawableRes int res, String className);

    @Nullable
    Drawable getImageDrawable(String className);

    @Nullable
    Drawable getImageDrawable();

    void setImageDrawable(@Nullable Drawable value);

    void setImageDrawable(@Nullable Drawable value, String className);
}

/*
 * Declares an item carrying a float fraction and an optional text descriptor for it, beside the
 * id, foreign id, tag and callback accessors. Apart from the callback pair, each accessor has a
 * twin taking a class name string, and FractionDefaultsKt makes that twin call the plain form.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

/**
 * 带分数的项目
 */
public interface FractionItem extends Item {

    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    String getId();

    String getId(String returnClass);

    String getForeignId();

    String getForeignId(String returnClass);

    @Nullable
    Object getTag();

    @Nullable
    Object getTag(String returnClassName);

    void setId(final String value);

    void setId(final String value, String returnClass);

    void setForeignId(final String value);

    void setForeignId(final String value, String returnClass);

    void setTag(@Nullable Object value);

    void setTag(@Nullable Object value, String returnClassName);

    /**
     * Neither the interface nor its defaults check the range, so any float, including NaN, passes
     * through.
     */
    float getFraction(String returnClassName);

    float getFraction();

    void setFraction(float value, String returnClassName);

    void setFraction(float value);

    @Nullable
    CharSequence getFractionDescriptor(String returnClassName);

    @Nullable
    CharSequence getFractionDescriptor();

    void setFractionDescriptor(@Nullable CharSequence value, String returnClassName);

    void setFractionDescriptor(@Nullable CharSequence value);
}

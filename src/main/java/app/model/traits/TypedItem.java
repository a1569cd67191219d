/*
 * Declares an item marked with an int type and an optional CharSequence describing it, beside the
 * id, foreign id, tag and callback accessors. Except for the callback pair, each accessor comes
 * with a twin taking a class name string, and TypeDefaultsKt makes those twins call the plain
 * forms.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

/**
 * 指定类型项目
 */
public interface TypedItem extends Item {

    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    String getId();

    String getId(String returnClass);

    String getForeignId();

    String getForeignId(String returnClass);

    @Nullable
    Object getTag();
    Object getTag(String returnClassName);

    void setId(final String value);

    void setId(final String value, String returnClass);

    void setForeignId(final String value);

    void setForeignId(final String value, String returnClass);

    void setTag(@Nullable Object value);

    void setTag(@Nullable Object value, String returnClassName);

    /**
     * Values are not restricted here or in TypeDefaultsKt.
     */
    int getType();

    int getType(String returnClass);

    void setType(final int type);

    void setType(final int type, String returnClass);

    @Nullable
    CharSequence getTypeDescriptor(String returnClassName);

    @Nullable
    CharSequence getTypeDescriptor();

    void setTypeDescriptor(@Nullable CharSequence value);

    void setTypeDescriptor(@Nullable CharSequence value, String returnClassName);

}

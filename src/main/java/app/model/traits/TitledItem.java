/*
 * Declares an item with a title text next to the id, foreign id, tag and callback accessors. Apart
 * from the callback pair, each accessor has a twin taking a class name string, and TitleDefaultsKt
 * forwards that twin to the plain form.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

/**
 * 有标题的项目
 */
public interface TitledItem extends Item {
    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    CharSequence getTitle();

    void setTitle(@Nullable CharSequence value);

    void setTitle(@Nullable CharSequence value, String returnClass);

    String getId();

    CharSequence getTitle(String returnClas);

    String getId(String returnClass);

    String getForeignId();

    String getForeignId(String returnClass);

    @Nullable
    Object getTag();

    @Nullable
    Object getTag(String returnClaz);

    void setId(final String value);

    void setId(final String value, String returnClass);

    void setForeignId(final String value);

    void setForeignId(final String value, String returnClass);

    void setTag(@Nullable Object value);

    void setTag(@Nullable Object value, String returnClass);
}

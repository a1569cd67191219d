/*
 * Declares an Item that holds a Number, read and written plainly or with a String flag, while
 * NumberDefaults holds matching static bodies.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Numbered extends Item {
    Number getNumber();

    /**
     * Null is allowed as the number.
     */
    void setNumber(@Nullable Number number);

    /**
     * The flag must be non-null; when forwarded to NumberDefaults it has no effect on the result.
     */
    Number getNumber(@NotNull String flag);

    void setNumber(@Nullable Number number, @NotNull String flag);

    /**
     * Item's members, redeclared without a body, are abstract here and must each be implemented.
     */
    @Override
    Holder getCallback();

    @Override
    void setCallback(@Nullable Holder funcHolder);

    @Override
    Object getTag();

    @Override
    Object getTag(String flag);

    @Override
    void setTag(@Nullable Object tag);

    @Override
    void setTag(@Nullable Object tag, String flag);

    @Override
    String getForeignId();

    @Override
    String getForeignId(@NotNull String flag);

    @Override
    void setForeignId(String foreignId);

    @Override
    void setForeignId(String foreignId, @NotNull String flag);

    @Override
    String getId();

    @Override
    String getId(@NotNull String flag);

    @Override
    void setId(String id);

    @Override
    void setId(String id, @NotNull String flag);


}

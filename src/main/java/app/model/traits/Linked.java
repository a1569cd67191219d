/*
 * Declares an Item that also holds a String link, read and written either plainly or with a String
 * flag, while LinkDefaults holds matching static bodies.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The link may be set to null, so callers of getLink() should expect null back.
 */
public interface Linked extends Item {
    /**
     * 获取链接
     */
    String getLink();

    /**
     * 更新链接
     */
    void setLink(@Nullable String link);

    /**
     * 获取链接
     */
    String getLink(@NotNull String flag);

    /**
     * 更新链接
     */
    void setLink(@Nullable String link, @NotNull String flag);

    /**
     * These redeclared Item members have no body here, which makes them abstract for Linked, so
     * implementers must supply each of them.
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

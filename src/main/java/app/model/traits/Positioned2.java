/*
 * Declares an Item with three int positions, a single position plus a start and an end, each read
 * and written plainly or with a String flag, while PositionDefaults2 holds matching static bodies
 * with 0 as the default start and end.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No rule in the interface ties start to end or bounds any position, so negative values or a start
 * past the end are left to implementers.
 */
public interface Positioned2 extends Item {
    /**
     * 获取位置
     */
    int getPosition();

    /**
     * 更新位置
     */
    void setPosition(int position);

    /**
     * 获取位置
     */
    int getPosition(@NotNull String flag);

    /**
     * 更新位置
     */
    void setPosition(int pos, @NotNull String flag);

    /**
     * 获取起始位置
     */
    int getStartPosition();

    /**
     * 更新起始位置
     */
    void setStartPosition(int start);

    /**
     * 获取起始位置
     */
    int getStartPosition(@NotNull String flag);

    /**
     * 更新起始位置
     */
    void setStartPosition(int start, @NotNull String flag);

    /**
     * 获取终止位置
     */
    int getEndPosition();

    /**
     * 更新终止位置
     */
    void setEndPosition(int end);

    /**
     * 获取终止位置
     */
    int getEndPosition(@NotNull String flag);

    /**
     * 更新终止位置
     */
    void setEndPosition(int end, @NotNull String flag);

    /**
     * Redeclared without a body, Item's members are abstract here and each implementer must supply
     * them.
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

/*
 * Declares an Item that also carries an int level and a level descriptor, each with a plain
 * accessor pair and a pair that takes a String flag, while LevelDefaults holds static bodies an
 * implementer can forward these to.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No range is enforced on the level here, so any int, including negatives, is accepted by the
 * contract.
 */
public interface Leveled extends Item {
    /**
     * 获取级别描述
     */
    CharSequence getLevelDescriptor();

    /**
     * 更新级别描述
     */
    void setLevelDescriptor(@Nullable CharSequence descriptor);

    /**
     * 获取级别描述
     */
    CharSequence getLevelDescriptor(@NotNull String flag);

    /**
     * 更新级别描述
     */
    void setLevelDescriptor(@Nullable CharSequence descriptor, @NotNull String flag);

    /**
     * 更新级别
     * @param level 级别
     */
    void setLevel(int level);

    /**
     * 获取级别
     * @return 返回级别
     */
    int getLevel();

    /**
     * 更新级别
     */
    void setLevel(int level, @NotNull String flag);

    /**
     * 获取级别
     */
    int getLevel(@NotNull String flag);

    /**
     * Redeclaring Item's members without a body makes them abstract again in this interface, so
     * every implementer must provide them, for example by forwarding to LevelDefaults.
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

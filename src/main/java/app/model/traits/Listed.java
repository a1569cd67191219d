/*
 * Declares an Item that holds a List of T, with a typed plain accessor pair and a flag-taking pair
 * that uses the raw List type, while ListDefaults holds matching static bodies.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike getList(), getList(flag) returns a raw List, so callers of the flagged form get no
 * element type from T.
 */
public interface Listed<T> extends Item {
    /**
     * 获取一个列表数据
     * @return a list对象
     */
    List<T> getList();

    /**
     * 更新此对象对应的列表数据
     */
    void setList(@Nullable List<T> list);

    /**
     * 获取一个列表数据
     * @return a list对象
     */
    List getList(@NotNull String flag);

    /**
     * 更新此对象对应的列表数据
     */
    void setList(@Nullable List list, @NotNull String flag);

    /**
     * Redeclared without a body, Item's members are abstract for Listed and must be implemented.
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

/*
 * Sizable extends Item with width, height and a separate size value, all doubles, each with plain
 * and String-keyed accessors, and restates Item's callback, id and tag methods. Nothing here ties
 * size to width or height, and in SizableDefaults setSize changes neither of them.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface Sizable extends Item {

    void setWidth(double width);

    void setWidth(double width, String foreignId);

    double getWidth();

    void setHeight(double height);

    void setHeight(double height, String foreignId);

    double getHeight();

    double getHeight(String foreignId);

    /**
     * SizableDefaults has no fallback for getSize(); its keyed getSize(id) fallback reads this
     * method.
     */
    double getSize();

    void setSize(double size);

    void setSize(double size, String foreignId);

    double getSize(String id);

    double getWidth(String opt);

    @Override
    void setCallback(Holder callback);

    @Override
    Holder getCallback();

    @Override
    void setId(String id);

    @Override
    void setId(String id, String arg);

    @Override
    String getId();

    @Override
    String getId(String arg);

    @Override
    void setForeignId(String foreignId);

    @Override
    void setForeignId(String foreignId, String arg);

    @Override
    String getForeignId();

    @Override
    String getForeignId(String arg);

    @Override
    Object getTag();

    @Override
    Object getTag(String arg);

    @Override
    void setTag(Object tag);

    @Override
    void setTag(Object tag, String arg);
}

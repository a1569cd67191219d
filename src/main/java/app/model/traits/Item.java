/*
 * Item gathers IdentifiedItem, TaggedItem and CallbackHolder into one type and restates their
 * methods abstractly; the @Override annotations make compilation fail if a supertype stops
 * declaring any of them. Each id, foreign-id and tag accessor appears in an unkeyed form and a
 * form taking one extra String.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Base trait combining id, tag and callback access.
 * Default behaviour for the methods lives in {@link ItemDefaults}.
 */
public interface Item extends IdentifiedItem, TaggedItem, CallbackHolder {

    @Override
    void setId(String id);

    @Override
    void setId(String id, String foreignId);

    @Override
    String getId();

    @Override
    String getId(String foreignId);

    @Override
    void setForeignId(String id);

    @Override
    void setForeignId(String id, String foreignId);

    @Override
    String getForeignId();

    @Override
    String getForeignId(String foreignId);

    @Override
    Object getTag();

    @Override
    void setTag(Object tag);

    @Override
    Object getTag(String foreignId);

    @Override
    void setTag(Object tag, String foreignId);

    @Override
    void setCallback(Holder callback);

    @Override
    Holder getCallback();
}

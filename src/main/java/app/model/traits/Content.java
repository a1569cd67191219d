/*
 * Content extends Item with a text content value, readable and writable in a plain form and a form
 * taking a String id, and restates Item's callback, id and tag methods. ContentDefaults gives no
 * fallback for getContent(), so the implementing class must supply that read itself.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface  Content extends  Item {
    public CharSequence getContent();
    public void setContent(CharSequence content);

    public CharSequence getContent(String id);
    public void setContent(CharSequence content, String id);

    @Override
    Holder getCallback();

    @Override
    void setCallback(Holder callback);

    @Override
    void setForeignId(String foreignId);

    @Override
    String getForeignId();

    @Override
    void setForeignId(String foreignId, String id);

    @Override
    String getForeignId(String id);

    @Override
    void setId(String id);

    @Override
    void setId(String id, String id2);

    @Override
    String getId();

    @Override
    String getId(String id);

    @Override
    Object getTag();

    @Override
    Object getTag(String id);

    @Override
    void setTag(Object tag);

    @Override
    void setTag(Object tag, String id);


}

/*
 * Successful extends Item with a boolean success flag exposed two ways, getSuccess and isSuccess,
 * each in a plain and a String-keyed form, plus matching setters, and restates Item's callback, id
 * and tag methods. SuccessDefaults makes both getSuccess forms read through isSuccess.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface Successful extends Item {
    public boolean getSuccess();

    public void setSuccess(boolean success);

    public boolean getSuccess(String id);

    public void setSuccess(boolean success, String id);

    public boolean isSuccess();
    public boolean isSuccess(String id);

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
    String getForeignId(String foreignId);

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

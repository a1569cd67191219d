/*
 * Positioned extends Item with x, y and z coordinates as doubles, each with a getter and setter in
 * a plain form and a form taking a String. It also restates Item's callback, id and tag methods.
 * The members are declared in no grouped order, so the pairs for one axis are scattered;
 * PositionDefaults holds static fallbacks for them.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface Positioned extends Item {
    double getY();

    @Override
    Holder getCallback();

     void setY(double y);

    double getX();

    void setX(double x);

    double getX(String arg);

    void setX(double x, String arg);

    void setY(double y, String arg);

    double getY(String arg);

    double  getZ(String id);

    void  setZ(double z, String id);

    double  getZ();

    void  setZ(double z);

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

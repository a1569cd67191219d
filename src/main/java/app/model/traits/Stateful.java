/*
 * Stateful extends Item with an int state and a text state descriptor, each with plain and
 * String-keyed accessors, and restates Item's callback, id and tag methods. StatefulDefaults
 * supplies static fallbacks in which the keyed calls drop the id and the unkeyed descriptor read
 * returns null.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface Stateful extends Item {
    /**
     * StatefulDefaults has no fallback for getState(), so the implementing class has to provide
     * this read; the keyed getState(id) fallback depends on it.
     */
    public int getState();

    public void setState(int state);

    public int getState(String id);

    public void setState(int state, String id);

    /**
     * Gets a state descriptor representing a description of the state.
     * @return Text describing the stateful
     *
     */
    public CharSequence getStateDescriptor();
    public void setStateDescriptor(CharSequence stateDescriptor);

    public CharSequence getStateDescriptor(String id);

    public void setStateDescriptor(CharSequence stateDescriptor, String id);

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

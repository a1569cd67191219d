/*
 * Coded extends Item with an integer code and a text descriptor, each in a plain form and a form
 * taking a String id, and restates every Item member as abstract. Java does not route these
 * abstract methods to CodedDefaults, so an implementing class has to call those static helpers
 * itself to get their behaviour.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public interface Coded extends Item {
    int getCode();

    void setCode(int code);

    /**
     * CodedDefaults answers this keyed read with getCode(), so there the id has no effect on the
     * result.
     */
    int getCode(String id);

    void setCode(int code, String id);
    /**
     * Gets a code descriptor representing a description of the code.
     * @return Text describing the Coded
     *
     */
    CharSequence getCodeDescriptor();
    void setCodeDescriptor(CharSequence codeDescriptor);
    CharSequence getCodeDescriptor(String id);
    void setCodeDescriptor(CharSequence codeDescriptor,String id);
    @Override
    Holder getCallback();

    @Override
    void setCallback(Holder value);
    @Override
    void setForeignId(String id);

    @Override
    String getForeignId();

    @Override
    void setForeignId(String id, String id2);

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

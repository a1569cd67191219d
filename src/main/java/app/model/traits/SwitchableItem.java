/*
 * Declares a Stateful item that can be switched on or off. The flag is stored as the integer state
 * and mirrored by isOn, getOn and setOn. Ids, tag, callback and state descriptor are redeclared
 * next to it, most with a twin taking a class name string.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

/**
 * 可选择的项目
 */
public interface SwitchableItem extends Stateful {

    /**
     * SwitchDefaultsKt derives this as getState() > 0, and setOn as setState with 1 or 0.
     */
    boolean isOn();

    boolean isOn(String returnClassName);

    void setOn(boolean on);

    void setOn(boolean on, String returnClassName);

    boolean getOn();

    boolean getOn(String className);

    String getId();

    String getId(String returnClass);

    String getForeignId();

    String getForeignId(String returnClass);

    void setId(String value);

    void setId(String value, String returnClass);

    void setForeignId(String value);

    void setForeignId(String value, String returnClass);

    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    @Nullable
    Object getTag();

    void setTag(@Nullable Object value);

    int getState();

    int getState(String returnClassName);

    void setState(int arg);

    void setState(int arg, String returnClassName);

    @Nullable
    CharSequence getStateDescriptor(String returnClassName);

    @Nullable
    CharSequence getStateDescriptor();

    void setStateDescriptor(@Nullable CharSequence param);

    void setStateDescriptor(@Nullable CharSequence param, String returnClassName);

    void setTag(@Nullable Object value, String returnClassName);

    @Nullable
    Object getTag(String returnClassName);
}

/*
 * Defines what an entry in a dialog list must offer by joining the titled, image, positioned and
 * switchable trait interfaces. Each method is restated without a body and marked @Override, so a
 * supertype already declares it. Restating a method as abstract cancels any default body that
 * supertype gives, so a concrete implementer such as ItemBean must supply every method itself or
 * inherit it from its superclass. Apart from the callback pair, each accessor comes in a plain
 * form and a form keyed by a namerole string.
 */
package com.xq.fasterdialog.bean.defaults;

import android.graphics.drawable.Drawable;

import app.model.traits.ImageItem2;
import app.model.traits.Positioned2;
import app.model.traits.SwitchableItem;
import app.model.traits.TitledItem;

import com.xq.worldbean.util.holder.Holder;

public interface DialogItem extends TitledItem, ImageItem2, Positioned2, SwitchableItem {
    @Override
    int getState();

    @Override
    int getState(String namerole);

    @Override
    void setState(int i);

    @Override
    void setState(int i, String namerole);

    @Override
    String getForeignId();

    @Override
    String getForeignId(String namerole);

    @Override
    String getId();

    @Override
    String getId(String namerole);

    @Override
    void setForeignId(String str);

    @Override
    void setForeignId(String str, String namerole);

    @Override
    void setId(String str);

    @Override
    void setId(String str, String namerole);

    /**
     * ItemBean defines neither callback method, so both must reach it through BaseBean.
     */
    @Override
    Holder getCallback();

    @Override
    void setCallback(Holder holder);

    @Override
    int getEndPosition();

    @Override
    int getEndPosition(String namerole);

    @Override
    Drawable getImageDrawable();

    @Override
    Drawable getImageDrawable(String namerole);

    @Override
    String getImageUrl();

    @Override
    String getImageUrl(String namerole);

    /**
     * getOn and isOn are separate abstract methods; ItemBean routes each one to its own
     * SwitchDefaultsKt helper.
     */
    @Override
    boolean getOn();

    @Override
    boolean getOn(String namerole);

    @Override
    int getPosition();

    @Override
    int getPosition(String namerole);

    @Override
    int getStartPosition();

    @Override
    int getStartPosition(String namerole);

    @Override
    CharSequence getStateDescriptor();

    @Override
    CharSequence getStateDescriptor(String namerole);

    @Override
    Object getTag();

    @Override
    Object getTag(String namerole);

    @Override
    CharSequence getTitle();

    @Override
    CharSequence getTitle(String namerole);

    @Override
    boolean isOn();

    @Override
    boolean isOn(String namerole);

    @Override
    void setEndPosition(int i);

    @Override
    void setEndPosition(int i, String namerole);

    @Override
    void setImageDrawable(Drawable drawable);

    @Override
    void setImageDrawable(Drawable drawable, String namerole);

    @Override
    void setImageRes(int i);

    @Override
    void setImageRes(int i, String namerole);

    @Override
    void setImageUrl(String str);

    @Override
    void setImageUrl(String str, String namerole);

    @Override
    void setOn(boolean z);

    @Override
    void setOn(boolean z, String namerole);

    @Override
    void setPosition(int i);

    @Override
    void setPosition(int i, String namerole);

    @Override
    void setStartPosition(int i);

    @Override
    void setStartPosition(int i, String namerole);

    @Override
    void setStateDescriptor(CharSequence charSequence);

    @Override
    void setStateDescriptor(CharSequence charSequence, String namerole);

    @Override
    void setTag(Object obj);

    @Override
    void setTag(Object obj, String namerole);

    @Override
    void setTitle(CharSequence charSequence);

    @Override
    void setTitle(CharSequence charSequence, String namerole);
}

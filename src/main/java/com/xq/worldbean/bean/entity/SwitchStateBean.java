/*
 * A switch bean carrying an on/off flag plus an int state and its descriptor. Its constructors
 * hand their arguments to BaseSwitchStateBean. Each override forwards to one static helper in
 * ForeignIdDefaultsKt, SwitchDefaultsKt, StatefulDefaults or TagDefaultsKt, passing this first and
 * then the value and key. The bean keeps nothing of its own, so what happens on a null key or
 * descriptor is up to those helpers and the base class.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseSwitchStateBean;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.StatefulDefaults;
import app.model.traits.SwitchDefaultsKt;
import app.model.traits.TagDefaultsKt;

public class SwitchStateBean extends BaseSwitchStateBean {

    public SwitchStateBean() {
    }

    public SwitchStateBean(String title, boolean on) {
        super(title, on);
    }

    /**
     * Only this form and the two-argument one above take a title; the boolean-only constructors
     * pass none to the base class.
     */
    public SwitchStateBean(String title, boolean on, CharSequence stateDescriptor) {
        super(title, on, stateDescriptor);
    }

    public SwitchStateBean(boolean on) {
        super(on);
    }

    public SwitchStateBean(boolean on, CharSequence stateDescriptor) {
        super(on, stateDescriptor);
    }

    @Override
    public String getForeignId(String key) {
        return ForeignIdDefaultsKt.$default$getForeignId(this, key);
    }

    @Override
    public String getId(String key) {
        return ForeignIdDefaultsKt.$default$getId(this, key);
    }

    @Override
    public boolean getOn() {
        return SwitchDefaultsKt.$default$getOn(this);
    }

    @Override
    public boolean getOn(String key) {
        return SwitchDefaultsKt.$default$getOn(this, key);
    }

    @Override
    public int getState(String key) {
        return StatefulDefaults.$default$getState(this, key);
    }

    @Override
    public CharSequence getStateDescriptor(String key) {
        return StatefulDefaults.$default$getStateDescriptor(this, key);
    }

    @Override
    public Object getTag(String key) {
        return TagDefaultsKt.$default$getTag(this, key);
    }

    /**
     * isOn and getOn each exist with and without a key and route to four distinct helpers; the
     * keyless and keyed pairs are tied together only inside SwitchDefaultsKt.
     */
    @Override
    public boolean isOn() {
        return SwitchDefaultsKt.$default$isOn(this);
    }

    @Override
    public boolean isOn(String key) {
        return SwitchDefaultsKt.$default$isOn(this, key);
    }

    @Override
    public void setForeignId(String foreignId, String key) {
        ForeignIdDefaultsKt.$default$setForeignId(this, foreignId, key);
    }

    @Override
    public void setId(String id, String key) {
        ForeignIdDefaultsKt.$default$setId(this, id, key);
    }

    @Override
    public void setOn(boolean on) {
        SwitchDefaultsKt.$default$setOn(this, on);
    }

    @Override
    public void setOn(boolean on, String key) {
        SwitchDefaultsKt.$default$setOn(this, on, key);
    }

    /**
     * No range is checked here; the int goes to StatefulDefaults as given.
     */
    @Override
    public void setState(int state, String key) {
        StatefulDefaults.$default$setState(this, state, key);
    }

    @Override
    public void setStateDescriptor(CharSequence stateDescriptor, String key) {
        StatefulDefaults.$default$setStateDescriptor(this, stateDescriptor, key);
    }

    @Override
    public void setTag(Object tag, String key) {
        TagDefaultsKt.$default$setTag(this, tag, key);
    }
}

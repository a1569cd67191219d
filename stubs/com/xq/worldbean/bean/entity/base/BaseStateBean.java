// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a state and its description (StateBean;
// the switch bean builds on it).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.Stateful;
import app.model.traits.StatefulDefaults;

public abstract class BaseStateBean extends BaseBean implements Stateful {
    protected int state;
    protected CharSequence stateDescriptor;

    public BaseStateBean() {
    }

    public BaseStateBean(int state) {
        this.state = state;
    }

    public BaseStateBean(int state, CharSequence stateDescriptor) {
        this.state = state;
        this.stateDescriptor = stateDescriptor;
    }

    public BaseStateBean(String name, int state) {
        super(name);
        this.state = state;
    }

    public BaseStateBean(String name, int state, CharSequence stateDescriptor) {
        super(name);
        this.state = state;
        this.stateDescriptor = stateDescriptor;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public CharSequence getStateDescriptor() {
        return stateDescriptor;
    }

    @Override
    public void setStateDescriptor(CharSequence stateDescriptor) {
        this.stateDescriptor = stateDescriptor;
    }

    @Override
    public int getState(String key) {
        return StatefulDefaults.$default$getState(this, key);
    }

    @Override
    public void setState(int state, String key) {
        StatefulDefaults.$default$setState(this, state, key);
    }

    @Override
    public CharSequence getStateDescriptor(String key) {
        return StatefulDefaults.$default$getStateDescriptor(this, key);
    }

    @Override
    public void setStateDescriptor(CharSequence stateDescriptor, String key) {
        StatefulDefaults.$default$setStateDescriptor(this, stateDescriptor, key);
    }
}

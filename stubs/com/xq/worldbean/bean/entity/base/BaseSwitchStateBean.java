// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a state that is on (1) or off (0), with a
// description (SwitchStateBean, which adds on/off).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.SwitchableItem;

public abstract class BaseSwitchStateBean extends BaseStateBean implements SwitchableItem {
    public BaseSwitchStateBean() {
    }

    public BaseSwitchStateBean(boolean on) {
        super(on ? 1 : 0);
    }

    public BaseSwitchStateBean(boolean on, CharSequence stateDescriptor) {
        super(on ? 1 : 0, stateDescriptor);
    }

    public BaseSwitchStateBean(String name, boolean on) {
        super(name, on ? 1 : 0);
    }

    public BaseSwitchStateBean(String name, boolean on, CharSequence stateDescriptor) {
        super(name, on ? 1 : 0, stateDescriptor);
    }
}

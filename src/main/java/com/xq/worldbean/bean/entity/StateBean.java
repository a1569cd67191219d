/*
 * Concrete BaseStateBean that adds no state of its own; each constructor forwards an int state, an
 * optional leading name and an optional trailing description to the base.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseStateBean;

public class StateBean extends BaseStateBean {
    public StateBean() {
    }

    public StateBean(int state) {
        super(state);
    }

    public StateBean(int state, CharSequence description) {
        super(state, description);
    }

    public StateBean(String name, int state) {
        super(name, state);
    }

    public StateBean(String name, int state, CharSequence description) {
        super(name, state, description);
    }
}

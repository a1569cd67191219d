/*
 * Concrete BasePositionBean that adds no state; its constructors forward an int position and an
 * optional leading name to the base.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BasePositionBean;

/**
 * 位置对象
 */
public class PositionBean extends BasePositionBean {
    public PositionBean() {
    }

    public PositionBean(int position) {
        super(position);
    }

    public PositionBean(String name, int position) {
        super(name, position);
    }
}

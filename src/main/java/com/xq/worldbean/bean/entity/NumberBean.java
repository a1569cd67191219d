/*
 * Concrete BaseNumberBean that forwards an optional name and any Number subtype to the base
 * constructors.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseNumberBean;

public class NumberBean extends BaseNumberBean {
    public NumberBean() {
    }

    public NumberBean(Number number) {
        super(number);
    }

    public NumberBean(String name, Number number) {
        super(name, number);
    }
}

/*
 * Concrete BaseListBean that forwards an optional name and a raw, untyped List to the base
 * constructors.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseListBean;

import java.util.List;

public class ListBean extends BaseListBean {

    public ListBean() {
    }

    public ListBean(String name, List list) {
        super(name, list);
    }

    public ListBean(List list) {
        super(list);
    }
}

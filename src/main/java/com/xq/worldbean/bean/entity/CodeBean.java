/*
 * Concrete BaseCodeBean that adds no state; each constructor hands its arguments, in the same
 * order, to the matching base constructor.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseCodeBean;

/*********************
 * @implNote 编码信息对象
 *********************/
public class CodeBean extends BaseCodeBean {
    public CodeBean() {
    }

    public CodeBean(int code) {
        super(code);
    }

    public CodeBean(int code, CharSequence codedDescription) {
        super(code, codedDescription);
    }

    public CodeBean(String name, int code) {
        super(name, code);
    }

    /**
     * The name comes before the code, while the description follows it, and the base call keeps
     * that order.
     */
    public CodeBean(String name, int code, CharSequence codedDescription) {
        super(name, code, codedDescription);
    }
}

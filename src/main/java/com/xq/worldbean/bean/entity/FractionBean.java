/*
 * Concrete BaseFractionBean that adds no state; each constructor forwards a float fraction, with
 * an optional leading name and trailing description, to the matching base constructor.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseFractionBean;

/**
 * 分数对象
 */
public class FractionBean extends BaseFractionBean {
    public FractionBean() {
    }

    public FractionBean(float fraction) {
        super(fraction);
    }

    public FractionBean(float fraction, CharSequence fractionDescription) {
        super(fraction, fractionDescription);
    }

    public FractionBean(String name, float fraction) {
        super(name, fraction);
    }

    /**
     * The arguments run name, fraction, description, and the base call mirrors that order.
     */
    public FractionBean(String name, float fraction, CharSequence fractionDescription) {
        super(name, fraction, fractionDescription);
    }
}

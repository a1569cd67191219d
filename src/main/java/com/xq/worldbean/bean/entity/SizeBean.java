/*
 * Concrete BaseSizeBean whose constructors forward either one double size or a width and height
 * pair, optionally after a name, to the base.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseSizeBean;

public class SizeBean extends BaseSizeBean {
    public SizeBean() {
    }

    public SizeBean(double size) {
        super(size);
    }

    public SizeBean(double width, double height) {
        super(width, height);
    }

    public SizeBean(String name, double size) {
        super(name, size);
    }

    public SizeBean(String name, double width, double height) {
        super(name, width, height);
    }
}

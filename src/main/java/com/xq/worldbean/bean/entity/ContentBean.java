/*
 * Concrete BaseContentBean with no state of its own; its constructors pass the name and content
 * straight to the base class.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseContentBean;

public class ContentBean extends BaseContentBean {
    public ContentBean() {
    }

    public ContentBean(CharSequence content) {
        super(content);
    }

    public ContentBean(String name, CharSequence content) {
        super(name, content);
    }
}

/*
 * Concrete BaseLinkBean whose constructors forward an optional name and a String link to the base.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseLinkBean;

public class LinkBean extends BaseLinkBean {
    public LinkBean() {
    }

    public LinkBean(String link) {
        super(link);
    }

    public LinkBean(String name, String link) {
        super(name, link);
    }
}

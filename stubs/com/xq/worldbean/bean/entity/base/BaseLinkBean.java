// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a link (LinkBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.LinkDefaults;
import app.model.traits.Linked;

public abstract class BaseLinkBean extends BaseBean implements Linked {
    protected String link;

    public BaseLinkBean() {
    }

    public BaseLinkBean(String link) {
        this.link = link;
    }

    public BaseLinkBean(String name, String link) {
        super(name);
        this.link = link;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String getLink(String key) {
        return LinkDefaults.$default$getLink(this, key);
    }

    @Override
    public void setLink(String link, String key) {
        LinkDefaults.$default$setLink(this, link, key);
    }
}

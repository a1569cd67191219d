// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a title (TitleBean, which adds the keyed
// forms).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.TitledItem;

public abstract class BaseTitleBean extends BaseBean implements TitledItem {
    protected CharSequence title;

    public BaseTitleBean() {
    }

    public BaseTitleBean(CharSequence title) {
        this.title = title;
    }

    public BaseTitleBean(String name, CharSequence title) {
        super(name);
        this.title = title;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }
}

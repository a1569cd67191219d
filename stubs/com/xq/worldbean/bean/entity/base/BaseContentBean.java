// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a text content (ContentBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.Content;
import app.model.traits.ContentDefaults;

public abstract class BaseContentBean extends BaseBean implements Content {
    protected CharSequence content;

    public BaseContentBean() {
    }

    public BaseContentBean(CharSequence content) {
        this.content = content;
    }

    public BaseContentBean(String name, CharSequence content) {
        super(name);
        this.content = content;
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public void setContent(CharSequence content) {
        this.content = content;
    }

    @Override
    public CharSequence getContent(String key) {
        return ContentDefaults.$default$getContent(this, key);
    }

    @Override
    public void setContent(CharSequence content, String key) {
        ContentDefaults.$default$setContent(this, content, key);
    }
}

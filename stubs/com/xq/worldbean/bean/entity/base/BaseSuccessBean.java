// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a success flag (SuccessBean, which adds
// the keyed forms).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.Successful;

public abstract class BaseSuccessBean extends BaseBean implements Successful {
    protected boolean success;

    public BaseSuccessBean() {
    }

    public BaseSuccessBean(boolean success) {
        this.success = success;
    }

    public BaseSuccessBean(String name, boolean success) {
        super(name);
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }
}

// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a number (NumberBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.NumberDefaults;
import app.model.traits.Numbered;

public abstract class BaseNumberBean extends BaseBean implements Numbered {
    protected Number number;

    public BaseNumberBean() {
    }

    public BaseNumberBean(Number number) {
        this.number = number;
    }

    public BaseNumberBean(String name, Number number) {
        super(name);
        this.number = number;
    }

    @Override
    public Number getNumber() {
        return number;
    }

    @Override
    public void setNumber(Number number) {
        this.number = number;
    }

    @Override
    public Number getNumber(String key) {
        return NumberDefaults.$default$getNumber(this, key);
    }

    @Override
    public void setNumber(Number number, String key) {
        NumberDefaults.$default$setNumber(this, number, key);
    }
}

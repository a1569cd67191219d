// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a list (ListBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.ListDefaults;
import app.model.traits.Listed;
import java.util.List;

public abstract class BaseListBean extends BaseBean implements Listed {
    protected List list;

    public BaseListBean() {
    }

    public BaseListBean(List list) {
        this.list = list;
    }

    public BaseListBean(String name, List list) {
        super(name);
        this.list = list;
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public void setList(List list) {
        this.list = list;
    }

    @Override
    public List getList(String key) {
        return ListDefaults.$default$getList(this, key);
    }

    @Override
    public void setList(List list, String key) {
        ListDefaults.$default$setList(this, list, key);
    }
}

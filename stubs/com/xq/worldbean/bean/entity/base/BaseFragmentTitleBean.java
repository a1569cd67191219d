// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a fragment with a title
// (FragmentTitleBean).
package com.xq.worldbean.bean.entity.base;

import android.os.Bundle;

import app.model.traits.TitleDefaultsKt;
import app.model.traits.TitledItem;

public abstract class BaseFragmentTitleBean extends BaseFragmentBean implements TitledItem {
    protected CharSequence title;

    public BaseFragmentTitleBean() {
    }

    public BaseFragmentTitleBean(CharSequence title, String fragmentName) {
        this.title = title;
        this.fragmentName = fragmentName;
    }

    public BaseFragmentTitleBean(CharSequence title, String fragmentName, Bundle fragmentArguments) {
        super(fragmentName, fragmentArguments);
        this.title = title;
    }

    public BaseFragmentTitleBean(String name, CharSequence title, String fragmentName) {
        super(name, fragmentName);
        this.title = title;
    }

    public BaseFragmentTitleBean(String name, CharSequence title, String fragmentName, Bundle fragmentArguments) {
        super(name, fragmentName, fragmentArguments);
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

    @Override
    public CharSequence getTitle(String key) {
        return TitleDefaultsKt.$default$getTitle(this, key);
    }

    @Override
    public void setTitle(CharSequence title, String key) {
        TitleDefaultsKt.$default$setTitle(this, title, key);
    }
}

// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: the class name and arguments of a
// fragment, which createFragment builds (FragmentBean).
package com.xq.worldbean.bean.entity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.model.traits.FragmentDefaultsKt;
import app.model.traits.FragmentItem;

public abstract class BaseFragmentBean extends BaseBean implements FragmentItem {
    protected String fragmentName;
    protected Bundle fragmentArguments;

    public BaseFragmentBean() {
    }

    public BaseFragmentBean(String name) {
        super(name);
    }

    public BaseFragmentBean(String fragmentName, Bundle fragmentArguments) {
        this.fragmentName = fragmentName;
        this.fragmentArguments = fragmentArguments;
    }

    public BaseFragmentBean(String name, String fragmentName) {
        super(name);
        this.fragmentName = fragmentName;
    }

    public BaseFragmentBean(String name, String fragmentName, Bundle fragmentArguments) {
        super(name);
        this.fragmentName = fragmentName;
        this.fragmentArguments = fragmentArguments;
    }

    @Override
    public String getFragmentName() {
        return fragmentName;
    }

    @Override
    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    @Override
    public Bundle getFragmentArguments() {
        return fragmentArguments;
    }

    @Override
    public void setFragmentArguments(Bundle fragmentArguments) {
        this.fragmentArguments = fragmentArguments;
    }

    @Override
    public Fragment createFragment() {
        return FragmentDefaultsKt.$default$createFragment(this);
    }
}

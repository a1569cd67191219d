/*
 * Concrete BaseFragmentBean whose constructors forward a name, a fragment class name and an
 * optional argument Bundle unchanged to the base.
 */
package com.xq.worldbean.bean.entity;

import android.os.Bundle;

import com.xq.worldbean.bean.entity.base.BaseFragmentBean;

public class FragmentBean extends BaseFragmentBean {
    public FragmentBean() {
    }

    /**
     * A lone String reaches the base as the name, not as a fragment class name.
     */
    public FragmentBean(String name) {
        super(name);
    }

    public FragmentBean(String fragmentClassName, Bundle bundle) {
        super(fragmentClassName, bundle);
    }

    public FragmentBean(String name, String fragmentClassName) {
        super(name, fragmentClassName);
    }

    public FragmentBean(String name, String fragmentClassName, Bundle bundle) {
        super(name, fragmentClassName, bundle);
    }
}

/*
 * Concrete BaseFragmentTitleBean that adds no state; its constructors forward a CharSequence title
 * and a fragment class name, with an optional leading name and trailing Bundle, to the base.
 */
package com.xq.worldbean.bean.entity;

import android.os.Bundle;

import com.xq.worldbean.bean.entity.base.BaseFragmentTitleBean;

public class FragmentTitleBean extends BaseFragmentTitleBean {
    public FragmentTitleBean() {
    }

    public FragmentTitleBean(CharSequence title, String fragmentClassName) {
        super(title, fragmentClassName);
    }

    public FragmentTitleBean(CharSequence title, String fragmentClassName, Bundle bundle) {
        super(title, fragmentClassName, bundle);
    }

    /**
     * When a name is given, it comes before the title, and the base sees the arguments in the same
     * order.
     */
    public FragmentTitleBean(String name, CharSequence title, String fragmentClassName) {
        super(name, title, fragmentClassName);
    }

    public FragmentTitleBean(String name, CharSequence title, String fragmentClassName, Bundle bundle) {
        super(name, title, fragmentClassName, bundle);
    }
}

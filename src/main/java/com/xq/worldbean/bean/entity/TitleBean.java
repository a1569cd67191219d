/*
 * A title bean whose constructors forward an optional id and a CharSequence title to
 * BaseTitleBean. Each override makes a single call to a static helper in ForeignIdDefaultsKt,
 * TagDefaultsKt or TitleDefaultsKt, passing the bean, any new value and the key unchanged.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseTitleBean;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.TagDefaultsKt;
import app.model.traits.TitleDefaultsKt;

public class TitleBean extends BaseTitleBean {

    public TitleBean() {
    }

    public TitleBean(CharSequence title) {
        super(title);
    }

    /**
     * The id goes to the base class with the title; the keyed setId below is a separate path
     * through ForeignIdDefaultsKt.
     */
    public TitleBean(String id, CharSequence title) {
        super(id, title);
    }

    @Override
    public String getForeignId(String key) {
        return ForeignIdDefaultsKt.$default$getForeignId(this, key);
    }

    @Override
    public String getId(String key) {
        return ForeignIdDefaultsKt.$default$getId(this, key);
    }

    @Override
    public Object getTag(String key) {
        return TagDefaultsKt.$default$getTag(this, key);
    }

    @Override
    public CharSequence getTitle(String key) {
        return TitleDefaultsKt.$default$getTitle(this, key);
    }

    @Override
    public void setForeignId(String foreignId, String key) {
        ForeignIdDefaultsKt.$default$setForeignId(this, foreignId, key);
    }

    @Override
    public void setId(String id, String key) {
        ForeignIdDefaultsKt.$default$setId(this, id, key);
    }

    @Override
    public void setTag(Object tag, String key) {
        TagDefaultsKt.$default$setTag(this, tag, key);
    }

    /**
     * Accepts any CharSequence and hands it on without converting it to a String.
     */
    @Override
    public void setTitle(CharSequence title, String key) {
        TitleDefaultsKt.$default$setTitle(this, title, key);
    }
}

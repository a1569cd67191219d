/*
 * A success-flag bean whose constructors pass their arguments straight to BaseSuccessBean. Each
 * override makes one call to a static helper in app.model.traits, passing the bean itself plus any
 * value and key unchanged, and returns the helper's result as is. No fields are declared here, so
 * whatever these methods read or write lives in the base class or is reached through the helpers.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseSuccessBean;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.SuccessDefaults;
import app.model.traits.TagDefaultsKt;

public class SuccessBean extends BaseSuccessBean {

    public SuccessBean() {
    }

    public SuccessBean(String title, boolean success) {
        super(title, success);
    }

    public SuccessBean(boolean success) {
        super(success);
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
    public boolean getSuccess() {
        return SuccessDefaults.$default$getSuccess(this);
    }

    @Override
    public boolean getSuccess(String key) {
        return SuccessDefaults.$default$getSuccess(this, key);
    }

    @Override
    public Object getTag(String key) {
        return TagDefaultsKt.$default$getTag(this, key);
    }

    /**
     * Goes through a different helper from getSuccess(key), so the two agree only as far as
     * SuccessDefaults makes them agree.
     */
    @Override
    public boolean isSuccess(String key) {
        return SuccessDefaults.$default$isSuccess(this, key);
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
    public void setSuccess(boolean success, String key) {
        SuccessDefaults.$default$setSuccess(this, success, key);
    }

    @Override
    public void setTag(Object tag, String key) {
        TagDefaultsKt.$default$setTag(this, tag, key);
    }
}

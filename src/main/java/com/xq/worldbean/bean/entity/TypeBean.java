/*
 * A bean holding an int type and an optional CharSequence descriptor of it. Its four non-empty
 * constructors cover each pairing of an optional id and an optional descriptor, and pass them to
 * BaseTypeBean. Each override makes one call to a static helper in ForeignIdDefaultsKt,
 * TagDefaultsKt or TypeDefaultsKt, giving it the bean, any value and the key.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseTypeBean;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.TagDefaultsKt;
import app.model.traits.TypeDefaultsKt;

public class TypeBean extends BaseTypeBean {

    public TypeBean() {
    }

    /**
     * The int goes to the base class with no check in this class.
     */
    public TypeBean(int type) {
        super(type);
    }

    public TypeBean(int type, CharSequence typeDescriptor) {
        super(type, typeDescriptor);
    }

    public TypeBean(String id, int type) {
        super(id, type);
    }

    public TypeBean(String id, int type, CharSequence typeDescriptor) {
        super(id, type, typeDescriptor);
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
    public int getType(String key) {
        return TypeDefaultsKt.$default$getType(this, key);
    }

    @Override
    public CharSequence getTypeDescriptor(String key) {
        return TypeDefaultsKt.$default$getTypeDescriptor(this, key);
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
     * The type and its descriptor are set through separate helpers, so setting one leaves the
     * other as it was unless TypeDefaultsKt links them.
     */
    @Override
    public void setType(int type, String key) {
        TypeDefaultsKt.$default$setType(this, type, key);
    }

    @Override
    public void setTypeDescriptor(CharSequence typeDescriptor, String key) {
        TypeDefaultsKt.$default$setTypeDescriptor(this, typeDescriptor, key);
    }
}

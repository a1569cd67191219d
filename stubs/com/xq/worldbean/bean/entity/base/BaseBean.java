// Stand-in for the root entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: keeps an id (the "name" of the beans'
// constructors) and a tag, takes the other Item members from the trait defaults, and writes the id
// to a Parcel for the beans that are parcelled.
package com.xq.worldbean.bean.entity.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.xq.worldbean.util.holder.Holder;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.Item;
import app.model.traits.ItemDefaults;
import app.model.traits.TagDefaultsKt;

public abstract class BaseBean implements Item, Parcelable {
    protected String id;
    protected Object tag;

    public BaseBean() {
    }

    public BaseBean(String id) {
        this.id = id;
    }

    protected BaseBean(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes any value that Parcel.writeValue takes, null included; readObject reads it back.
     */
    protected void writeObject(Parcel dest, int flags, Object value) {
        dest.writeValue(value);
    }

    protected Object readObject(Parcel in) {
        return in.readValue(getClass().getClassLoader());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String getId(String key) {
        return ForeignIdDefaultsKt.$default$getId(this, key);
    }

    @Override
    public void setId(String id, String key) {
        ForeignIdDefaultsKt.$default$setId(this, id, key);
    }

    @Override
    public String getForeignId() {
        return ForeignIdDefaultsKt.$default$getForeignId(this);
    }

    @Override
    public String getForeignId(String key) {
        return ForeignIdDefaultsKt.$default$getForeignId(this, key);
    }

    @Override
    public void setForeignId(String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(this, foreignId);
    }

    @Override
    public void setForeignId(String foreignId, String key) {
        ForeignIdDefaultsKt.$default$setForeignId(this, foreignId, key);
    }

    @Override
    public Object getTag(String key) {
        return TagDefaultsKt.$default$getTag(this, key);
    }

    @Override
    public void setTag(Object tag, String key) {
        TagDefaultsKt.$default$setTag(this, tag, key);
    }

    @Override
    public Holder getCallback() {
        return ItemDefaults.$default$getCallback(this);
    }

    @Override
    public void setCallback(Holder callback) {
        ItemDefaults.$default$setCallback(this, callback);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseBean that = (BaseBean) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (tag != null ? tag.equals(that.tag) : that.tag == null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (tag != null ? tag.hashCode() : 0);
    }
}

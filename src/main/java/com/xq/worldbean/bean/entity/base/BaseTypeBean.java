/*
 * Extends BaseBean with an int type and a CharSequence typeDescriptor, and includes both fields in
 * Parcel round-trips, equality, hashing and toString. It implements TypedItem, and its keyed
 * accessors delegate to TypeDefaultsKt helpers that receive this instance.
 */
package com.xq.worldbean.bean.entity.base;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.traits.TypeDefaultsKt;
import app.model.traits.TypedItem;

/**
 * <p>description：标记类型Bean类</p>
 */
@SuppressWarnings("unused")
public class BaseTypeBean extends BaseBean implements TypedItem {

    protected int type;

    protected CharSequence typeDescriptor;

    public BaseTypeBean() {
    }

    public BaseTypeBean(int type) {
        this.type = type;
    }

    public BaseTypeBean(int type, CharSequence typeDescriptor) {
        this.type = type;
        this.typeDescriptor = typeDescriptor;
    }

    public BaseTypeBean(String name, int type) {
        super(name);
        this.type = type;
    }

    public BaseTypeBean(String name, int type, CharSequence typeDescriptor) {
        super(name);
        this.type = type;
        this.typeDescriptor = typeDescriptor;
    }

    /**
     * Reads in the same order that writeToParcel writes: the base fields through super, then the
     * int type, then the descriptor through readObject. Reordering either side would desynchronize
     * the parcel.
     */
    protected BaseTypeBean(Parcel in) {
        super(in);
        type = in.readInt();
        typeDescriptor = (CharSequence) readObject(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        writeObject(dest, flags, typeDescriptor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain BaseTypeBean from the parcel.
     */
    public static final Parcelable.Creator<BaseTypeBean> CREATOR = new Parcelable.Creator<BaseTypeBean>() {
        @Override
        public BaseTypeBean createFromParcel(Parcel in) {
            return new BaseTypeBean(in);
        }

        @Override
        public BaseTypeBean[] newArray(int size) {
            return new BaseTypeBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check compares getClass, a subclass instance never equals a BaseTypeBean,
        // even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseTypeBean that = (BaseTypeBean) o;

        if (type != that.type) return false;
        return typeDescriptor != null ? typeDescriptor.equals(that.typeDescriptor) : that.typeDescriptor == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same fields that equals compares, so equal beans produce equal hashes; a
        // null descriptor contributes 0.
        result = 31 * result + type;
        result = 31 * result + (typeDescriptor != null ? typeDescriptor.hashCode() : 0);
        return result;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setTypeDescriptor(CharSequence typeDescriptor) {
        this.typeDescriptor = typeDescriptor;
    }

    @Override
    public CharSequence getTypeDescriptor() {
        return typeDescriptor;
    }

    @Override
    public int getType(String key) {
        // The keyed variants do not touch the fields here directly; each passes this bean and the
        // key to the matching TypeDefaultsKt helper.
        return TypeDefaultsKt.$default$getType(this, key);
    }

    @Override
    public void setType(int type, String key) {
        TypeDefaultsKt.$default$setType(this, type, key);
    }

    @Override
    public CharSequence getTypeDescriptor(String key) {
        return TypeDefaultsKt.$default$getTypeDescriptor(this, key);
    }

    @Override
    public void setTypeDescriptor(CharSequence typeDescriptor, String key) {
        TypeDefaultsKt.$default$setTypeDescriptor(this, typeDescriptor, key);
    }

    @Override
    public String toString() {
        return "BaseTypeBean{" +
                "type=" + type +
                ", typeDescriptor=" + typeDescriptor +
                '}';
    }
}

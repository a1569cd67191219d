/*
 * Wraps a single mutable value that can travel through Java serialization or an Android Parcel.
 * set returns the same Pointer so calls can be chained, and equality and hashing depend only on
 * the wrapped value.
 */
package com.xq.worldbean.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>description：指向某个值的指针类，该类可以根据实现接口对数据进行自由传递</p>
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Pointer<T> implements Serializable, Parcelable {

    private T t;

    protected Pointer(Parcel in) {
        // The leading marker written by writeToParcel decides how the value is read: 1 means a
        // Parcelable and 2 means a Serializable. A marker of 0, or any other value, leaves t null.
        int kind = in.readInt();
        if (kind == 1) {
            //noinspection unchecked
            t = (T) in.readParcelable(Pointer.class.getClassLoader());
        } else if (kind == 2) {
            //noinspection unchecked
            t = (T) in.readSerializable();
        }
    }

    public Pointer() {
    }

    public static final Creator<Pointer> CREATOR = new Creator<Pointer>() {
        @Override
        public Pointer createFromParcel(Parcel in) {
            return new Pointer<>(in);
        }

        @Override
        public Pointer[] newArray(int size) {
            return new Pointer[size];
        }
    };

    public T get() {
        return t;
    }

    public Pointer<T> set(T t) {
        this.t = t;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pointer<?> pointer = (Pointer<?>) o;

        // Two Pointers are equal when both hold null or their values are equal, and the getClass
        // check above excludes subclasses.
        return t != null ? t.equals(pointer.t) : pointer.t == null;
    }

    @Override
    public int hashCode() {
        return t != null ? t.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Pointer{" +
                "t=" + t +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelable is checked first, so a value that is both Parcelable and Serializable is
        // written as Parcelable. A null value, or one of neither kind, writes only its kind marker.
        if (t instanceof Parcelable) {
            dest.writeInt(1);
            dest.writeParcelable((Parcelable) t, flags);
        } else if (t instanceof Serializable) {
            dest.writeInt(2);
            dest.writeSerializable((Serializable) t);
        } else {
            dest.writeInt(0);
        }
    }
}

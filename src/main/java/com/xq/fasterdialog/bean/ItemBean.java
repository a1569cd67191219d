/*
 * Models one selectable entry for a dialog list: a title, an image held either as a Drawable or as
 * a URL string, and an integer position, alongside the id and tag fields inherited from BaseBean.
 * The no-role title, image and position accessors read and write those fields directly. Every
 * overload keyed by a namerole string, and the start/end position, switch, state and
 * state-descriptor accessors, instead pass this item to static helper classes such as
 * PositionDefaults2, ImageDefaultsKt and StatefulDefaults and return their results. equals and
 * hashCode cover the title and image fields but leave position out.
 */
package com.xq.fasterdialog.bean;

import android.graphics.drawable.Drawable;

import com.xq.fasterdialog.bean.defaults.DialogItem;
import com.xq.fasterdialog.bean.defaults.DialogItemDefaults;
import com.xq.worldbean.bean.entity.base.BaseBean;
import com.xq.worldbean.util.AppUtils;

import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.ImageDefaultsKt;
import app.model.traits.PositionDefaults2;
import app.model.traits.StatefulDefaults;
import app.model.traits.SwitchDefaultsKt;
import app.model.traits.TagDefaultsKt;
import app.model.traits.TitleDefaultsKt;

/**
 * DialogItem restates its accessors without bodies, so the no-role ones not written here, such as
 * getTag(), getId(), setId(String) and getCallback(), have to be inherited through BaseBean for
 * this concrete class to compile.
 */
public class ItemBean extends BaseBean implements DialogItem {
    /**
     * A plain int that stays 0 until setPosition(int) runs; equals and hashCode both skip it, so
     * two items that differ only in position are equal and hash alike.
     */
    private int position;
    /**
     * Null is allowed: equals treats two null titles as equal, and hashCode counts a null title as
     * 0.
     */
    private CharSequence title;

    /**
     * Each constructor fills at most one of imageUrl and imageDrawable; either can be set later
     * through its setter, and both then take part in equals.
     */
    private String imageUrl;
    private Drawable imageDrawable;

    public ItemBean() {
    }

    public ItemBean(CharSequence title) {
        super();
        this.title = title;
    }

    /**
     * Resolves res through the AppUtils singleton during construction, so the item keeps the
     * resulting Drawable rather than the resource id, and imageUrl stays null.
     */
    public ItemBean(CharSequence title, int res) {
        super();
        this.title = title;
        this.imageDrawable = AppUtils.getInstance().getDrawable(res);
    }

    /**
     * Also stores tag in the inherited field that hashCode and toString read directly.
     */
    public ItemBean(CharSequence title, int res, Object tag) {
        super();
        this.title = title;
        this.imageDrawable = AppUtils.getInstance().getDrawable(res);
        this.tag = tag;
    }

    public ItemBean(CharSequence title, Drawable imageDrawable) {
        super();
        this.title = title;
        this.imageDrawable = imageDrawable;
    }

    public ItemBean(CharSequence title, Drawable imageDrawable, Object tag) {
        super();
        this.title = title;
        this.imageDrawable = imageDrawable;
        this.tag = tag;
    }

    /**
     * Stores the URL string as given without loading it; imageDrawable stays null.
     */
    public ItemBean(CharSequence title, String imageUrl) {
        super();
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public ItemBean(CharSequence title, String imageUrl, Object tag) {
        super();
        this.title = title;
        this.imageUrl = imageUrl;
        this.tag = tag;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    @Override
    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Start and end positions have no field here; these calls return whatever PositionDefaults2
     * derives from this item, and the matching setters below write through the same helper.
     */
    @Override
    public int getEndPosition() {
        return PositionDefaults2.$default$getEndPosition(this);
    }

    @Override
    public int getEndPosition(String namerole) {
        return PositionDefaults2.$default$getEndPosition(this, namerole);
    }

    /**
     * All role-keyed id and foreign-id reads and writes go through ForeignIdDefaultsKt, with this
     * item and the role passed unchanged.
     */
    @Override
    public String getForeignId(String namerole) {
        return ForeignIdDefaultsKt.$default$getForeignId(this, namerole);
    }

    @Override
    public String getId(String namerole) {
        return ForeignIdDefaultsKt.$default$getId(this, namerole);
    }

    /**
     * The role-keyed image accessors do not touch imageUrl or imageDrawable directly; they return
     * what ImageDefaultsKt gives for this item and role.
     */
    @Override
    public Drawable getImageDrawable(String namerole) {
        return ImageDefaultsKt.$default$getImageDrawable(this, namerole);
    }

    @Override
    public String getImageUrl(String namerole) {
        return ImageDefaultsKt.$default$getImageUrl(this, namerole);
    }

    /**
     * No switch flag is stored in this class; every getOn, isOn and setOn overload delegates to
     * SwitchDefaultsKt.
     */
    @Override
    public boolean getOn() {
        return SwitchDefaultsKt.$default$getOn(this);
    }

    @Override
    public boolean getOn(String namerole) {
        return SwitchDefaultsKt.$default$getOn(this, namerole);
    }

    @Override
    public int getPosition(String namerole) {
        return PositionDefaults2.$default$getPosition(this, namerole);
    }

    @Override
    public int getStartPosition() {
        return PositionDefaults2.$default$getStartPosition(this);
    }

    @Override
    public int getStartPosition(String namerole) {
        return PositionDefaults2.$default$getStartPosition(this, namerole);
    }

    /**
     * Goes through DialogItemDefaults, whose no-role getState returns the constant 0 without
     * reading the item, so this method yields 0 for every ItemBean; the role-keyed overload and
     * both setState overloads use StatefulDefaults.
     */
    @Override
    public int getState() {
        return DialogItemDefaults.$default$getState(this);
    }

    @Override
    public int getState(String namerole) {
        return StatefulDefaults.$default$getState(this, namerole);
    }

    @Override
    public CharSequence getStateDescriptor() {
        return StatefulDefaults.$default$getStateDescriptor(this);
    }

    @Override
    public CharSequence getStateDescriptor(String namerole) {
        return StatefulDefaults.$default$getStateDescriptor(this, namerole);
    }

    @Override
    public Object getTag(String namerole) {
        return TagDefaultsKt.$default$getTag(this, namerole);
    }

    @Override
    public CharSequence getTitle(String namerole) {
        return TitleDefaultsKt.$default$getTitle(this, namerole);
    }

    @Override
    public boolean isOn() {
        return SwitchDefaultsKt.$default$isOn(this);
    }

    @Override
    public boolean isOn(String namerole) {
        return SwitchDefaultsKt.$default$isOn(this, namerole);
    }

    @Override
    public void setEndPosition(int i) {
        PositionDefaults2.$default$setEndPosition(this, i);
    }

    @Override
    public void setEndPosition(int i, String namerole) {
        PositionDefaults2.$default$setEndPosition(this, i, namerole);
    }

    @Override
    public void setForeignId(String str, String namerole) {
        ForeignIdDefaultsKt.$default$setForeignId(this, str, namerole);
    }

    @Override
    public void setId(String str, String namerole) {
        ForeignIdDefaultsKt.$default$setId(this, str, namerole);
    }

    @Override
    public void setImageDrawable(Drawable drawable, String namerole) {
        ImageDefaultsKt.$default$setImageDrawable(this, drawable, namerole);
    }

    /**
     * The (title, res) constructor resolves a Drawable into the field itself, but this method
     * hands the raw resource id to ImageDefaultsKt.
     */
    @Override
    public void setImageRes(int i) {
        ImageDefaultsKt.$default$setImageRes(this, i);
    }

    @Override
    public void setImageRes(int i, String namerole) {
        ImageDefaultsKt.$default$setImageRes(this, i, namerole);
    }

    @Override
    public void setImageUrl(String str, String namerole) {
        ImageDefaultsKt.$default$setImageUrl(this, str, namerole);
    }

    @Override
    public void setOn(boolean z) {
        SwitchDefaultsKt.$default$setOn(this, z);
    }

    @Override
    public void setOn(boolean z, String namerole) {
        SwitchDefaultsKt.$default$setOn(this, z, namerole);
    }

    @Override
    public void setPosition(int i, String namerole) {
        PositionDefaults2.$default$setPosition(this, i, namerole);
    }

    @Override
    public void setStartPosition(int i) {
        PositionDefaults2.$default$setStartPosition(this, i);
    }

    @Override
    public void setStartPosition(int i, String namerole) {
        PositionDefaults2.$default$setStartPosition(this, i, namerole);
    }

    @Override
    public void setState(int i) {
        StatefulDefaults.$default$setState(this, i);
    }

    @Override
    public void setState(int i, String namerole) {
        StatefulDefaults.$default$setState(this, i, namerole);
    }

    @Override
    public void setStateDescriptor(CharSequence charSequence) {
        StatefulDefaults.$default$setStateDescriptor(this, charSequence);
    }

    @Override
    public void setStateDescriptor(CharSequence charSequence, String namerole) {
        StatefulDefaults.$default$setStateDescriptor(this, charSequence, namerole);
    }

    @Override
    public void setTag(Object obj, String namerole) {
        TagDefaultsKt.$default$setTag(this, obj, namerole);
    }

    @Override
    public void setTitle(CharSequence charSequence, String namerole) {
        TitleDefaultsKt.$default$setTitle(this, charSequence, namerole);
    }

    /**
     * Requires the identical runtime class, so an instance of a subclass never equals an ItemBean.
     * super.equals must then agree before the three local fields are checked, each in a null-safe
     * way.
     */
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ItemBean itemBean = (ItemBean) o;

        // Titles compare with the CharSequence's own equals, so a String title is not equal to a
        // StringBuilder or other non-String CharSequence that holds the same text.
        if (title != null ? !title.equals(itemBean.title) : itemBean.title != null) return false;
        if (imageUrl != null ? !imageUrl.equals(itemBean.imageUrl) : itemBean.imageUrl != null)
            return false;
        return imageDrawable != null ? imageDrawable.equals(itemBean.imageDrawable) : itemBean.imageDrawable == null;
    }

    @Override
    public int hashCode() {
        // position is not compared in equals, so it does not enter the hash either.
        int result = 0;
        // Example: with only a title whose hashCode is 5, the later steps give 155, 4805, 148955
        // and finally 4617605; larger values wrap around in int arithmetic without error.
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (imageDrawable != null ? imageDrawable.hashCode() : 0);
        // id and tag are inherited fields; each null field adds 0, so an item with every field
        // null hashes to 0.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Unlike equals, this shows position as well as the inherited id and tag; nulls print as
        // null, so a null imageUrl appears as imageUrl='null'.
        return "ItemBean{" +
                "position=" + position +
                ", title=" + title +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageDrawable=" + imageDrawable +
                ", id='" + id + '\'' +
                ", tag=" + tag +
                '}';
    }
}

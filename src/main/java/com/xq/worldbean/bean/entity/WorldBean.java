/*
 * Gathers the code, content, position, size, fraction, image, level, link, list, number, switch,
 * state, success, tag, title and type traits in one bean. It declares no constructor, so only the
 * implicit no-argument one exists, and it calls BaseWorldBean's no-argument constructor. Each
 * override makes a single call to a static helper in app.model.traits, passing this first, then
 * any value, then the key, and returns the helper's result unchanged. No fields are declared here;
 * the data these methods act on sits in the base class or is reached by the helpers through the
 * bean.
 */
package com.xq.worldbean.bean.entity;

import android.graphics.drawable.Drawable;

import com.xq.worldbean.bean.entity.base.BaseWorldBean;

import app.model.traits.SizableDefaults;
import app.model.traits.CodedDefaults;
import app.model.traits.StatefulDefaults;
import app.model.traits.ContentDefaults;
import app.model.traits.SuccessDefaults;
import app.model.traits.PositionDefaults;
import app.model.traits.SwitchDefaultsKt;
import app.model.traits.FractionDefaultsKt;
import app.model.traits.TagDefaultsKt;
import app.model.traits.TitleDefaultsKt;
import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.ImageDefaultsKt;
import app.model.traits.TypeDefaultsKt;
import app.model.traits.LevelDefaults;
import app.model.traits.LinkDefaults;
import app.model.traits.ListDefaults;
import app.model.traits.NumberDefaults;
import app.model.traits.PositionDefaults2;

import java.util.List;

public class WorldBean extends BaseWorldBean {

    /**
     * The numeric code and its descriptor, read here and set in setCode and setCodeDescriptor, are
     * handled by separate CodedDefaults helpers.
     */
    @Override
    public int getCode(String key) {
        return CodedDefaults.$default$getCode(this, key);
    }

    @Override
    public CharSequence getCodeDescriptor(String key) {
        return CodedDefaults.$default$getCodeDescriptor(this, key);
    }

    /**
     * Content is a CharSequence handed on without conversion to String.
     */
    @Override
    public CharSequence getContent(String key) {
        return ContentDefaults.$default$getContent(this, key);
    }

    /**
     * Start, end and single position are ints served by PositionDefaults2, while the x, y and z
     * coordinates are doubles served by PositionDefaults; the two groups share no helper.
     */
    @Override
    public int getEndPosition(String key) {
        return PositionDefaults2.$default$getEndPosition(this, key);
    }

    @Override
    public String getForeignId(String key) {
        return ForeignIdDefaultsKt.$default$getForeignId(this, key);
    }

    /**
     * Fraction is a float with its own descriptor helper; no range is checked in this class.
     */
    @Override
    public float getFraction(String key) {
        return FractionDefaultsKt.$default$getFraction(this, key);
    }

    @Override
    public CharSequence getFractionDescriptor(String key) {
        return FractionDefaultsKt.$default$getFractionDescriptor(this, key);
    }

    /**
     * Width, height and size are doubles read through SizableDefaults; size has its own getter and
     * setter, separate from width and height.
     */
    @Override
    public double getHeight(String key) {
        return SizableDefaults.$default$getHeight(this, key);
    }

    @Override
    public String getId(String key) {
        return ForeignIdDefaultsKt.$default$getId(this, key);
    }

    /**
     * An image can be set three ways (drawable, resource id, URL), but only the drawable and the
     * URL can be read back here; a resource id set through setImageRes has no getter in this
     * class.
     */
    @Override
    public Drawable getImageDrawable(String key) {
        return ImageDefaultsKt.$default$getImageDrawable(this, key);
    }

    @Override
    public String getImageUrl(String key) {
        return ImageDefaultsKt.$default$getImageUrl(this, key);
    }

    @Override
    public int getLevel(String key) {
        return LevelDefaults.$default$getLevel(this, key);
    }

    @Override
    public CharSequence getLevelDescriptor(String key) {
        return LevelDefaults.$default$getLevelDescriptor(this, key);
    }

    /**
     * The link is a plain String, not a CharSequence like the text traits.
     */
    @Override
    public String getLink(String key) {
        return LinkDefaults.$default$getLink(this, key);
    }

    /**
     * Returns a raw List, so element types are unchecked and callers must cast what they take out.
     */
    @Override
    public List getList(String key) {
        return ListDefaults.$default$getList(this, key);
    }

    /**
     * Number is a boxed type, so the result may be any subclass such as Integer or Double, and
     * callers convert with intValue or doubleValue as needed.
     */
    @Override
    public Number getNumber(String key) {
        return NumberDefaults.$default$getNumber(this, key);
    }

    /**
     * Keyless getOn and isOn read through different helpers from their keyed forms; the same split
     * holds for setOn.
     */
    @Override
    public boolean getOn() {
        return SwitchDefaultsKt.$default$getOn(this);
    }

    @Override
    public boolean getOn(String key) {
        return SwitchDefaultsKt.$default$getOn(this, key);
    }

    @Override
    public int getPosition(String key) {
        return PositionDefaults2.$default$getPosition(this, key);
    }

    @Override
    public double getSize(String key) {
        return SizableDefaults.$default$getSize(this, key);
    }

    @Override
    public int getStartPosition(String key) {
        return PositionDefaults2.$default$getStartPosition(this, key);
    }

    /**
     * State follows the same int-plus-descriptor pattern as code, level and type, with each pair
     * split across two helpers of its traits class.
     */
    @Override
    public int getState(String key) {
        return StatefulDefaults.$default$getState(this, key);
    }

    @Override
    public CharSequence getStateDescriptor(String key) {
        return StatefulDefaults.$default$getStateDescriptor(this, key);
    }

    /**
     * Success has a keyless getter but no keyless setter or keyless isSuccess here; setting always
     * takes a key.
     */
    @Override
    public boolean getSuccess() {
        return SuccessDefaults.$default$getSuccess(this);
    }

    @Override
    public boolean getSuccess(String key) {
        return SuccessDefaults.$default$getSuccess(this, key);
    }

    /**
     * The tag is an untyped Object; callers cast it back to whatever type they stored.
     */
    @Override
    public Object getTag(String key) {
        return TagDefaultsKt.$default$getTag(this, key);
    }

    @Override
    public CharSequence getTitle(String key) {
        return TitleDefaultsKt.$default$getTitle(this, key);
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
    public double getWidth(String key) {
        return SizableDefaults.$default$getWidth(this, key);
    }

    @Override
    public double getX(String key) {
        return PositionDefaults.$default$getX(this, key);
    }

    @Override
    public double getY(String key) {
        return PositionDefaults.$default$getY(this, key);
    }

    @Override
    public double getZ(String key) {
        return PositionDefaults.$default$getZ(this, key);
    }

    @Override
    public boolean isOn() {
        return SwitchDefaultsKt.$default$isOn(this);
    }

    @Override
    public boolean isOn(String key) {
        return SwitchDefaultsKt.$default$isOn(this, key);
    }

    @Override
    public boolean isSuccess(String key) {
        return SuccessDefaults.$default$isSuccess(this, key);
    }

    /**
     * No check on the code value is made here; it goes to CodedDefaults as given.
     */
    @Override
    public void setCode(int code, String key) {
        CodedDefaults.$default$setCode(this, code, key);
    }

    @Override
    public void setCodeDescriptor(CharSequence codeDescriptor, String key) {
        CodedDefaults.$default$setCodeDescriptor(this, codeDescriptor, key);
    }

    @Override
    public void setContent(CharSequence content, String key) {
        ContentDefaults.$default$setContent(this, content, key);
    }

    @Override
    public void setEndPosition(int endPosition, String key) {
        PositionDefaults2.$default$setEndPosition(this, endPosition, key);
    }

    @Override
    public void setForeignId(String foreignId, String key) {
        ForeignIdDefaultsKt.$default$setForeignId(this, foreignId, key);
    }

    @Override
    public void setFraction(float fraction, String key) {
        FractionDefaultsKt.$default$setFraction(this, fraction, key);
    }

    @Override
    public void setFractionDescriptor(CharSequence fractionDescriptor, String key) {
        FractionDefaultsKt.$default$setFractionDescriptor(this, fractionDescriptor, key);
    }

    @Override
    public void setHeight(double height, String key) {
        SizableDefaults.$default$setHeight(this, height, key);
    }

    @Override
    public void setId(String id, String key) {
        ForeignIdDefaultsKt.$default$setId(this, id, key);
    }

    /**
     * The Android Drawable is passed on as given, with the key last as in every other keyed
     * setter.
     */
    @Override
    public void setImageDrawable(Drawable drawable, String key) {
        ImageDefaultsKt.$default$setImageDrawable(this, drawable, key);
    }

    /**
     * One of only two keyless setters here, the other being setOn(boolean); it calls a different
     * ImageDefaultsKt helper from the keyed form below.
     */
    @Override
    public void setImageRes(int imageRes) {
        ImageDefaultsKt.$default$setImageRes(this, imageRes);
    }

    @Override
    public void setImageRes(int imageRes, String key) {
        ImageDefaultsKt.$default$setImageRes(this, imageRes, key);
    }

    @Override
    public void setImageUrl(String imageUrl, String key) {
        ImageDefaultsKt.$default$setImageUrl(this, imageUrl, key);
    }

    @Override
    public void setLevel(int level, String key) {
        LevelDefaults.$default$setLevel(this, level, key);
    }

    @Override
    public void setLevelDescriptor(CharSequence levelDescriptor, String key) {
        LevelDefaults.$default$setLevelDescriptor(this, levelDescriptor, key);
    }

    @Override
    public void setLink(String link, String key) {
        LinkDefaults.$default$setLink(this, link, key);
    }

    /**
     * Takes a raw List, so a list of any element type is accepted without a compile-time check.
     */
    @Override
    public void setList(List list, String key) {
        ListDefaults.$default$setList(this, list, key);
    }

    /**
     * Any Number subclass is accepted and passed on in its boxed form.
     */
    @Override
    public void setNumber(Number number, String key) {
        NumberDefaults.$default$setNumber(this, number, key);
    }

    @Override
    public void setOn(boolean on) {
        SwitchDefaultsKt.$default$setOn(this, on);
    }

    @Override
    public void setOn(boolean on, String key) {
        SwitchDefaultsKt.$default$setOn(this, on, key);
    }

    @Override
    public void setPosition(int position, String key) {
        PositionDefaults2.$default$setPosition(this, position, key);
    }

    @Override
    public void setSize(double size, String key) {
        SizableDefaults.$default$setSize(this, size, key);
    }

    @Override
    public void setStartPosition(int startPosition, String key) {
        PositionDefaults2.$default$setStartPosition(this, startPosition, key);
    }

    @Override
    public void setState(int state, String key) {
        StatefulDefaults.$default$setState(this, state, key);
    }

    @Override
    public void setStateDescriptor(CharSequence stateDescriptor, String key) {
        StatefulDefaults.$default$setStateDescriptor(this, stateDescriptor, key);
    }

    @Override
    public void setSuccess(boolean success, String key) {
        SuccessDefaults.$default$setSuccess(this, success, key);
    }

    @Override
    public void setTag(Object tag, String key) {
        TagDefaultsKt.$default$setTag(this, tag, key);
    }

    @Override
    public void setTitle(CharSequence title, String key) {
        TitleDefaultsKt.$default$setTitle(this, title, key);
    }

    @Override
    public void setType(int type, String key) {
        TypeDefaultsKt.$default$setType(this, type, key);
    }

    @Override
    public void setTypeDescriptor(CharSequence typeDescriptor, String key) {
        TypeDefaultsKt.$default$setTypeDescriptor(this, typeDescriptor, key);
    }

    /**
     * Dimensions are doubles passed on unchecked, so negative or NaN values reach SizableDefaults
     * as given.
     */
    @Override
    public void setWidth(double width, String key) {
        SizableDefaults.$default$setWidth(this, width, key);
    }

    @Override
    public void setX(double x, String key) {
        PositionDefaults.$default$setX(this, x, key);
    }

    @Override
    public void setY(double y, String key) {
        PositionDefaults.$default$setY(this, y, key);
    }

    /**
     * z completes the three-axis setters; all three pass their double straight to PositionDefaults
     * with the key.
     */
    @Override
    public void setZ(double z, String key) {
        PositionDefaults.$default$setZ(this, z, key);
    }
}

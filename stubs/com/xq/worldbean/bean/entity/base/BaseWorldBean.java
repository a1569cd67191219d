// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: every trait at once, as plain fields
// (WorldBean, which adds on/off, the drawable resource and the keyed forms).
package com.xq.worldbean.bean.entity.base;

import android.graphics.drawable.Drawable;

import app.model.traits.Coded;
import app.model.traits.Content;
import app.model.traits.FractionItem;
import app.model.traits.ImageItem2;
import app.model.traits.Leveled;
import app.model.traits.Linked;
import app.model.traits.Listed;
import app.model.traits.Numbered;
import app.model.traits.Positioned;
import app.model.traits.Positioned2;
import app.model.traits.Sizable;
import app.model.traits.Successful;
import app.model.traits.SwitchableItem;
import app.model.traits.TitledItem;
import app.model.traits.TypedItem;

import java.util.List;

/**
 * Keeps each trait value in its own protected field, each getter returning and each setter
 * overwriting just that field with no checks, conversions or links between fields: setting state
 * leaves success unchanged, and size is apart from width and height. Unlike BasePositionBean,
 * start and end positions here are fields of their own, not calls to PositionDefaults2. No
 * constructor is declared, so until a setter runs, numbers stay zero, success false and
 * references, the list included, null. Only the unkeyed accessors are written here.
 */
public abstract class BaseWorldBean extends BaseBean implements Coded, Content, FractionItem, ImageItem2, Leveled,
        Linked, Listed, Numbered, Positioned, Positioned2, Sizable,
        Successful, SwitchableItem, TitledItem, TypedItem {
    protected int code;
    protected CharSequence codeDescriptor;
    protected CharSequence content;
    protected double x;
    protected double y;
    protected double z;
    protected int position;
    protected int startPosition;
    protected int endPosition;
    protected float fraction;
    protected CharSequence fractionDescriptor;
    protected double width;
    protected double height;
    protected double size;
    protected String imageUrl;
    protected Drawable imageDrawable;
    protected int level;
    protected CharSequence levelDescriptor;
    protected String link;
    protected List list;
    protected Number number;
    protected int state;
    protected CharSequence stateDescriptor;
    protected boolean success;
    protected CharSequence title;
    protected int type;
    protected CharSequence typeDescriptor;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public CharSequence getCodeDescriptor() {
        return codeDescriptor;
    }

    @Override
    public void setCodeDescriptor(CharSequence codeDescriptor) {
        this.codeDescriptor = codeDescriptor;
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public void setContent(CharSequence content) {
        this.content = content;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public float getFraction() {
        return fraction;
    }

    @Override
    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public CharSequence getFractionDescriptor() {
        return fractionDescriptor;
    }

    @Override
    public void setFractionDescriptor(CharSequence fractionDescriptor) {
        this.fractionDescriptor = fractionDescriptor;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public void setSize(double size) {
        this.size = size;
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
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public CharSequence getLevelDescriptor() {
        return levelDescriptor;
    }

    @Override
    public void setLevelDescriptor(CharSequence levelDescriptor) {
        this.levelDescriptor = levelDescriptor;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public void setList(List list) {
        this.list = list;
    }

    @Override
    public Number getNumber() {
        return number;
    }

    @Override
    public void setNumber(Number number) {
        this.number = number;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public CharSequence getStateDescriptor() {
        return stateDescriptor;
    }

    @Override
    public void setStateDescriptor(CharSequence stateDescriptor) {
        this.stateDescriptor = stateDescriptor;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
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
    public CharSequence getTypeDescriptor() {
        return typeDescriptor;
    }

    @Override
    public void setTypeDescriptor(CharSequence typeDescriptor) {
        this.typeDescriptor = typeDescriptor;
    }
}

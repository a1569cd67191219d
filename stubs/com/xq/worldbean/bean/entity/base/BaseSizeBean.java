// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a size, or a width and a height
// (SizeBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.Sizable;
import app.model.traits.SizableDefaults;

/**
 * Width, height and size are three separate fields: each constructor sets at most size, or width
 * and height, leaving the rest at 0.0; keyed accessors go to SizableDefaults static helpers with
 * this.
 */
public abstract class BaseSizeBean extends BaseBean implements Sizable {
    protected double width;
    protected double height;
    protected double size;

    public BaseSizeBean() {
    }

    public BaseSizeBean(double size) {
        this.size = size;
    }

    public BaseSizeBean(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public BaseSizeBean(String name, double size) {
        super(name);
        this.size = size;
    }

    public BaseSizeBean(String name, double width, double height) {
        super(name);
        this.width = width;
        this.height = height;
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
    public double getWidth(String key) {
        return SizableDefaults.$default$getWidth(this, key);
    }

    @Override
    public void setWidth(double width, String key) {
        SizableDefaults.$default$setWidth(this, width, key);
    }

    @Override
    public double getHeight(String key) {
        return SizableDefaults.$default$getHeight(this, key);
    }

    @Override
    public void setHeight(double height, String key) {
        SizableDefaults.$default$setHeight(this, height, key);
    }

    @Override
    public double getSize(String key) {
        return SizableDefaults.$default$getSize(this, key);
    }

    @Override
    public void setSize(double size, String key) {
        SizableDefaults.$default$setSize(this, size, key);
    }
}

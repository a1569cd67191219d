// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: x, y and z coordinates (CoordinateBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.PositionDefaults;
import app.model.traits.Positioned;

public abstract class BaseCoordinateBean extends BaseBean implements Positioned {
    protected double x;
    protected double y;
    protected double z;

    public BaseCoordinateBean() {
    }

    public BaseCoordinateBean(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BaseCoordinateBean(String name, double x, double y, double z) {
        super(name);
        this.x = x;
        this.y = y;
        this.z = z;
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
    public double getX(String key) {
        return PositionDefaults.$default$getX(this, key);
    }

    @Override
    public void setX(double x, String key) {
        PositionDefaults.$default$setX(this, x, key);
    }

    @Override
    public double getY(String key) {
        return PositionDefaults.$default$getY(this, key);
    }

    @Override
    public void setY(double y, String key) {
        PositionDefaults.$default$setY(this, y, key);
    }

    @Override
    public double getZ(String key) {
        return PositionDefaults.$default$getZ(this, key);
    }

    @Override
    public void setZ(double z, String key) {
        PositionDefaults.$default$setZ(this, z, key);
    }
}

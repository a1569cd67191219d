// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a position in a list; start and end
// positions take the trait defaults (PositionBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.PositionDefaults2;
import app.model.traits.Positioned2;

/**
 * Holds only the position in a field; every keyed accessor and every start or end position call
 * goes to a PositionDefaults2 static helper with this, so no field here stores start or end.
 */
public abstract class BasePositionBean extends BaseBean implements Positioned2 {
    protected int position;

    public BasePositionBean() {
    }

    public BasePositionBean(int position) {
        this.position = position;
    }

    public BasePositionBean(String name, int position) {
        super(name);
        this.position = position;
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
    public int getPosition(String key) {
        return PositionDefaults2.$default$getPosition(this, key);
    }

    @Override
    public void setPosition(int position, String key) {
        PositionDefaults2.$default$setPosition(this, position, key);
    }

    @Override
    public int getStartPosition() {
        return PositionDefaults2.$default$getStartPosition(this);
    }

    @Override
    public void setStartPosition(int startPosition) {
        PositionDefaults2.$default$setStartPosition(this, startPosition);
    }

    @Override
    public int getStartPosition(String key) {
        return PositionDefaults2.$default$getStartPosition(this, key);
    }

    @Override
    public void setStartPosition(int startPosition, String key) {
        PositionDefaults2.$default$setStartPosition(this, startPosition, key);
    }

    @Override
    public int getEndPosition() {
        return PositionDefaults2.$default$getEndPosition(this);
    }

    @Override
    public void setEndPosition(int endPosition) {
        PositionDefaults2.$default$setEndPosition(this, endPosition);
    }

    @Override
    public int getEndPosition(String key) {
        return PositionDefaults2.$default$getEndPosition(this, key);
    }

    @Override
    public void setEndPosition(int endPosition, String key) {
        PositionDefaults2.$default$setEndPosition(this, endPosition, key);
    }
}

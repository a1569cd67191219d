/*
 * Immutable id and coordinates whose JSONField names match the Id, X and Y keys that
 * LayoutLoader.parsePoint reads; Line reads x and y directly within the package.
 */
package com.fenvaro.lib.photos.editor.shape;

import com.alibaba.fastjson.annotation.JSONField;

public class Point2 {

    @JSONField(name = "Id")
    private final int id;

    @JSONField(name = "X")
    final float x;

    @JSONField(name = "Y")
    final float y;

    public Point2(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }
}

/*
 * Concrete BaseCoordinateBean whose constructors forward an optional name and three double axes,
 * x, y and then z, to the base class.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseCoordinateBean;

public class CoordinateBean extends BaseCoordinateBean {
    public CoordinateBean() {
    }

    public CoordinateBean(double x, double y, double z) {
        super(x, y, z);
    }

    public CoordinateBean(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}

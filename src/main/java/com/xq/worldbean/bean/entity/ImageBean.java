/*
 * Concrete BaseImageBean whose constructors accept an image as a Drawable, an int resource or a
 * String URL, optionally preceded by a name, and forward it to the base.
 */
package com.xq.worldbean.bean.entity;

import android.graphics.drawable.Drawable;

import com.xq.worldbean.bean.entity.base.BaseImageBean;

public class ImageBean extends BaseImageBean {
    public ImageBean() {
    }

    public ImageBean(Drawable drawable) {
        super(drawable);
    }

    public ImageBean(int imageRes) {
        super(imageRes);
    }

    public ImageBean(String imageUrl) {
        super(imageUrl);
    }

    public ImageBean(String name, Drawable drawable) {
        super(name, drawable);
    }

    public ImageBean(String name, int imageRes) {
        super(name, imageRes);
    }

    /**
     * Two Strings mean the name and then the URL.
     */
    public ImageBean(String name, String imageUrl) {
        super(name, imageUrl);
    }
}

// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: an image given as a drawable, a drawable
// resource or a URL (ImageBean).
package com.xq.worldbean.bean.entity.base;

import android.graphics.drawable.Drawable;

import app.model.traits.ImageDefaultsKt;
import app.model.traits.ImageItem2;

public abstract class BaseImageBean extends BaseBean implements ImageItem2 {
    protected String imageUrl;
    protected Drawable imageDrawable;

    public BaseImageBean() {
    }

    public BaseImageBean(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public BaseImageBean(int imageRes) {
        setImageRes(imageRes);
    }

    public BaseImageBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public BaseImageBean(String name, Drawable imageDrawable) {
        super(name);
        this.imageDrawable = imageDrawable;
    }

    public BaseImageBean(String name, int imageRes) {
        super(name);
        setImageRes(imageRes);
    }

    public BaseImageBean(String name, String imageUrl) {
        super(name);
        this.imageUrl = imageUrl;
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
    public String getImageUrl(String key) {
        return ImageDefaultsKt.$default$getImageUrl(this, key);
    }

    @Override
    public void setImageUrl(String imageUrl, String key) {
        ImageDefaultsKt.$default$setImageUrl(this, imageUrl, key);
    }

    @Override
    public Drawable getImageDrawable(String key) {
        return ImageDefaultsKt.$default$getImageDrawable(this, key);
    }

    @Override
    public void setImageDrawable(Drawable imageDrawable, String key) {
        ImageDefaultsKt.$default$setImageDrawable(this, imageDrawable, key);
    }

    /**
     * Only the drawable that the resource gives is kept, not the resource id.
     */
    @Override
    public void setImageRes(int imageRes) {
        ImageDefaultsKt.$default$setImageRes(this, imageRes);
    }

    @Override
    public void setImageRes(int imageRes, String key) {
        ImageDefaultsKt.$default$setImageRes(this, imageRes, key);
    }
}

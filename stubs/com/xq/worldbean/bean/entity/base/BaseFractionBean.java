// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a fraction and its description
// (FractionBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.FractionDefaultsKt;
import app.model.traits.FractionItem;

public abstract class BaseFractionBean extends BaseBean implements FractionItem {
    protected float fraction;
    protected CharSequence fractionDescriptor;

    public BaseFractionBean() {
    }

    public BaseFractionBean(float fraction) {
        this.fraction = fraction;
    }

    public BaseFractionBean(float fraction, CharSequence fractionDescriptor) {
        this.fraction = fraction;
        this.fractionDescriptor = fractionDescriptor;
    }

    public BaseFractionBean(String name, float fraction) {
        super(name);
        this.fraction = fraction;
    }

    public BaseFractionBean(String name, float fraction, CharSequence fractionDescriptor) {
        super(name);
        this.fraction = fraction;
        this.fractionDescriptor = fractionDescriptor;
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
    public float getFraction(String key) {
        return FractionDefaultsKt.$default$getFraction(this, key);
    }

    @Override
    public void setFraction(float fraction, String key) {
        FractionDefaultsKt.$default$setFraction(this, fraction, key);
    }

    @Override
    public CharSequence getFractionDescriptor(String key) {
        return FractionDefaultsKt.$default$getFractionDescriptor(this, key);
    }

    @Override
    public void setFractionDescriptor(CharSequence fractionDescriptor, String key) {
        FractionDefaultsKt.$default$setFractionDescriptor(this, fractionDescriptor, key);
    }
}

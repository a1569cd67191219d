// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a code and its description (CodeBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.Coded;
import app.model.traits.CodedDefaults;

public abstract class BaseCodeBean extends BaseBean implements Coded {
    protected int code;
    protected CharSequence codeDescriptor;

    public BaseCodeBean() {
    }

    public BaseCodeBean(int code) {
        this.code = code;
    }

    public BaseCodeBean(int code, CharSequence codeDescriptor) {
        this.code = code;
        this.codeDescriptor = codeDescriptor;
    }

    public BaseCodeBean(String name, int code) {
        super(name);
        this.code = code;
    }

    public BaseCodeBean(String name, int code, CharSequence codeDescriptor) {
        super(name);
        this.code = code;
        this.codeDescriptor = codeDescriptor;
    }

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
    public int getCode(String key) {
        return CodedDefaults.$default$getCode(this, key);
    }

    @Override
    public void setCode(int code, String key) {
        CodedDefaults.$default$setCode(this, code, key);
    }

    @Override
    public CharSequence getCodeDescriptor(String key) {
        return CodedDefaults.$default$getCodeDescriptor(this, key);
    }

    @Override
    public void setCodeDescriptor(CharSequence codeDescriptor, String key) {
        CodedDefaults.$default$setCodeDescriptor(this, codeDescriptor, key);
    }
}

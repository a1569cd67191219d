// Stand-in for a base entity class of the WorldBean library (com.xq.worldbean), of which the tree
// holds only a partial copy and which no registry serves: a level and its description (LevelBean).
package com.xq.worldbean.bean.entity.base;

import app.model.traits.LevelDefaults;
import app.model.traits.Leveled;

public abstract class BaseLevel extends BaseBean implements Leveled {
    protected int level;
    protected CharSequence levelDescriptor;

    public BaseLevel() {
    }

    public BaseLevel(int level) {
        this.level = level;
    }

    public BaseLevel(int level, CharSequence levelDescriptor) {
        this.level = level;
        this.levelDescriptor = levelDescriptor;
    }

    public BaseLevel(String name, int level) {
        super(name);
        this.level = level;
    }

    public BaseLevel(String name, int level, CharSequence levelDescriptor) {
        super(name);
        this.level = level;
        this.levelDescriptor = levelDescriptor;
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
    public int getLevel(String key) {
        return LevelDefaults.$default$getLevel(this, key);
    }

    @Override
    public void setLevel(int level, String key) {
        LevelDefaults.$default$setLevel(this, level, key);
    }

    @Override
    public CharSequence getLevelDescriptor(String key) {
        return LevelDefaults.$default$getLevelDescriptor(this, key);
    }

    @Override
    public void setLevelDescriptor(CharSequence levelDescriptor, String key) {
        LevelDefaults.$default$setLevelDescriptor(this, levelDescriptor, key);
    }
}

/*
 * Concrete subclass of BaseLevel that adds no state; each constructor forwards an int level, with
 * an optional leading name and trailing description, to the base.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseLevel;

public class LevelBean extends BaseLevel {
    public LevelBean() {

    }

    public LevelBean(int level) {
        super(level);
    }

    public LevelBean(int level, CharSequence levelDescription) {
        super(level, levelDescription);
    }

    public LevelBean(String name, int level) {
        super(name, level);
    }

    public LevelBean(String name, int level, CharSequence levelDescription) {
        super(name, level, levelDescription);
    }
}

/*
 * Named, numbered group that collects Background entries in insertion order and builds the asset
 * URI of its own icon.
 */
package com.fenvaro.lib.photos.editor.background;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundGroup {
    private final int id;
    private final String name, icon;
    private final List<Background> backgrounds;

    public BackgroundGroup(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        backgrounds = new ArrayList<>();
    }

    public void addBackground(Background bg) {
        backgrounds.add(bg);
    }

    /**
     * Returns the live list, so a caller that modifies it changes the group itself.
     */
    public List<Background> getBackgrounds() {
        return backgrounds;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Uses the group name as the folder, the same value the XML parser stores as each Background's
     * group.
     */
    public String getIconUri() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + name + File.separatorChar + icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

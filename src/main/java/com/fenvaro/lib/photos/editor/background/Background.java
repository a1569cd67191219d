/*
 * Immutable value for one editor background, built from parsed XML or for a user photo, that turns
 * itself into asset URIs for its thumbnail and full image. Both URIs put the file under a folder
 * named after the group.
 */
package com.fenvaro.lib.photos.editor.background;

import com.fenvaro.photos.imageprocs.items.Item;

import java.io.File;

public class Background implements Item<Void> {
    private final String icon, name, highRes, group, type, photoPath;
    private final int id;

    public Background(int id, String name, String icon, String highRes, String group, String type, String photoPath) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.highRes = highRes;
        this.group = group;
        this.type = type;
        this.photoPath = photoPath;
    }

    public String getGroup() {
        return group;
    }

    public String getHighRes() {
        return highRes;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUri() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + group + File.separatorChar + icon;
    }

    public String getType() {
        return type;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUri() {
        if (type.equals("photo")) {
            return photoPath;
        }
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + group + File.separatorChar + highRes;
    }
}

package com.fenvaro.hdcamera.remote.entity;

import com.fenvaro.hdcamera.remote.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * One tab of effects, mapped to the effectSet table (typeId is the key). Its names per language
 * are stored as one blob, the way EffectBean stores its descriptions.
 */
public class EffectSet {
    private final int typeId;
    private final String effectSetName;
    private final int tabReddot;
    private final int position;
    private String iconTabName;
    private Locale locale;
    private HashMap<String, String> displayNames;

    public EffectSet(int typeId, String effectSetName, int tabReddot, int position) {
        this.typeId = typeId;
        this.effectSetName = effectSetName;
        this.tabReddot = tabReddot;
        this.position = position;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getEffectSetName() {
        return effectSetName;
    }

    /** The effects of this set carry this name as their typeName. */
    public String getTypeName() {
        return effectSetName;
    }

    /** The key of this set's new-content dot. */
    public String getKey() {
        return effectSetName;
    }

    public int getTabReddot() {
        return tabReddot;
    }

    /** Sets of type 2 show a new-content dot until their tab is opened. */
    public int getType() {
        return tabReddot;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return position;
    }

    public String getIconTabName() {
        return iconTabName;
    }

    public void setIconTabName(String iconTabName) {
        this.iconTabName = iconTabName;
    }

    public void setIconName(String iconName) {
        this.iconTabName = iconName;
    }

    /** The tab icon's address, laid out like the effects' icons. */
    public String getIcon() {
        return UrlBuilder.buildUrl("arCamera/effects/", effectSetName + "/" + iconTabName);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void putDisplayName(String language, String name) {
        if (displayNames == null) {
            displayNames = new HashMap<>();
        }
        displayNames.put(language, name);
    }

    /** The name in the set's language, else the device's, else the set's own name. */
    public String getTitle() {
        String title = null;
        if (displayNames != null) {
            title = displayNames.get((locale != null ? locale : Locale.getDefault()).getLanguage());
            if (title == null) {
                title = displayNames.get(Locale.getDefault().getLanguage());
            }
        }
        return title != null ? title : effectSetName;
    }

    public byte[] getDisplayNameMap() {
        if (displayNames == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(displayNames);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void setDisplayNameMap(byte[] bytes) {
        displayNames = null;
        if (bytes != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                displayNames = (HashMap<String, String>) in.readObject();
            } catch (IOException | ClassNotFoundException ignored) {
            }
        }
    }
}

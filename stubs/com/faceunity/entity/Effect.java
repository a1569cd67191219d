// Stand-in for the FaceUnity SDK's effect item (a proprietary native face-effects SDK that can't
// be had). It only holds what the app hands in; nothing renders it.
package com.faceunity.entity;

public class Effect {
    /** The item that turns every effect off. */
    public static final Effect NONE = new Effect("none", 0, null, 1, 0, 0);

    private final String bundleName;
    private final String path;

    public Effect(String bundleName, int resId, String path, int maxFaces, int effectType, int description) {
        this.bundleName = bundleName;
        this.path = path;
    }

    @Override
    public String toString() {
        return bundleName + (path != null ? " (" + path + ")" : "");
    }
}

/*
 * Holds child preferences in insertion order, forming a tree through nested groups. The group
 * itself is never persistent. findPreference searches the tree depth-first by key, and reloadValue
 * passes down to every direct child so each one reloads on its next access.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class PreferenceGroup extends CameraPreference {

    private ArrayList<CameraPreference> list
            = new ArrayList<CameraPreference>();


    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The group has no stored value of its own, so its persist and getPersisted calls return
        // defaults.
        setPersistent(false);
    }

    public void addChild(CameraPreference child) {

        // Neither duplicates nor null are rejected.
        list.add(child);

    }

    /**
     * Returns the first match in depth-first order, and a group whose own key matches is returned
     * before its children are searched; returns null when nothing matches.
     */
    public CameraPreference findPreference(String key) {
        CameraPreference preference = null;
        for (CameraPreference item : list) {
            if (item instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) item;
                if (listPreference.getKey().equals(key)) {
                    preference = listPreference;
                    break;
                } else {
                    continue;
                }
            } else if (item instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) item;
                if (group.getKey().equals(key)) {
                    preference = group;
                    break;
                } else {
                    preference = group.findPreference(key);
                    if (preference != null) {
                        break;
                    }
                }
            } else if (item instanceof CameraPreference) {
                if (item.getKey().equals(key)) {
                    preference = item;
                    break;
                }
            }
        }
        return preference;
    }

    public CameraPreference get(int index) {
        // ArrayList throws IndexOutOfBoundsException for an index outside 0 to size()-1.
        return list.get(index);
    }

    /**
     * Clears only the children's flags (nested groups pass it further down); the group's own
     * mLoaded stays as it is.
     */
    @Override
    public void reloadValue() {
        for (CameraPreference preference : list) {
            preference.reloadValue();
        }
    }

    public void removePreference(int index) {
        list.remove(index);
    }

    public void removePreference(CameraPreference camPreference) {
        list.remove(camPreference);
    }

    public void removePreference(String key) {
        CameraPreference preferenceFound = findPreference(key);
        if (preferenceFound != null) {
            list.remove(preferenceFound);
        }
    }

    public int size() {
        return list.size();
    }
}

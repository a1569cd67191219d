package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import androidx.preference.PreferenceDataStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Builds a tree of camera preferences from an XML resource. A tag names a class of this package
 * (or a full class name) with a (Context, AttributeSet) constructor; the tags inside a
 * PreferenceGroup become its children. Every inflated preference gets the given store.
 */
public class PreferenceInflater {

    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    /**
     * Returns the root preference of the XML.
     */
    public CameraPreference inflate(int xmlId, PreferenceDataStore dataStore) {
        XmlResourceParser parser = mContext.getResources().getXml(xmlId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayDeque<CameraPreference> parents = new ArrayDeque<>();
        CameraPreference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference preference = create(parser.getName(), attrs);
                    preference.setPreferenceDataStore(dataStore);
                    if (root == null) {
                        root = preference;
                    } else {
                        ((PreferenceGroup) parents.peek()).addChild(preference);
                    }
                    parents.push(preference);
                } else if (type == XmlPullParser.END_TAG) {
                    parents.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException(parser.getPositionDescription(), e);
        } finally {
            parser.close();
        }
        return root;
    }

    private CameraPreference create(String name, AttributeSet attrs) {
        String className = name.indexOf('.') < 0
                ? PreferenceInflater.class.getPackage().getName() + "." + name : name;
        try {
            return (CameraPreference) Class.forName(className)
                    .getConstructor(Context.class, AttributeSet.class)
                    .newInstance(mContext, attrs);
        } catch (ReflectiveOperationException e) {
            throw new InflateException("Can't inflate preference " + name, e);
        }
    }
}

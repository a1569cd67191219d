/*
 * SAX handler that builds BackgroundGroup objects from BackgroundGroup elements and the Background
 * elements inside them, then passes the list to a callback at document end. currentGroup links
 * each Background to the most recently opened group.
 */
package com.fenvaro.lib.photos.editor.background;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class BackgroundXmlParser extends DefaultHandler {
    private BackgroundGroup currentGroup;
    private HashMap<String, BackgroundGroup> groupsByName = new HashMap<>();
    private List<BackgroundGroup> groups = new ArrayList<>();
    private ParseCallback callback;

    interface ParseCallback {
        void onParsed(List<BackgroundGroup> result);
    }

    BackgroundXmlParser(ParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void endDocument() {
        if (callback != null) {
            callback.onParsed(groups);
        }
    }

    @Override
    public void endElement(String uri, String localName, String
            qName) {
        // A group is kept only when a callback is set. A later group with the same name replaces
        // the earlier one in groupsByName, while both stay in groups.
        if ("BackgroundGroup".equals(localName) && currentGroup != null && callback != null) {
            groupsByName.put(currentGroup.getName(), currentGroup);
            groups.add(currentGroup);
        }
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String
            qName, Attributes attributes) {
        if ("BackgroundGroup".equals(localName)) {
            // id must be numeric. A missing or non-numeric value makes Integer.valueOf throw
            // NumberFormatException, which aborts the parse.
            int id = Integer.valueOf(attributes.getValue("id"));
            String name = attributes.getValue("name");
            String icon = attributes.getValue("icon");
            currentGroup = new BackgroundGroup(id, name, icon);
        } else if ("Background".equals(localName)) {
            int id = Integer.valueOf(attributes.getValue("id"));
            String name = attributes.getValue("name");
            String icon = attributes.getValue("icon");
            String highRes = attributes.getValue("highRes");
            String type = attributes.getValue("type");
            // photoPath is null here, so getImageUri uses the asset path unless type is photo. A
            // Background that comes before any group finds currentGroup null.
            Background bg = new Background(id, name, icon, highRes, currentGroup.getName(), type, null);
            currentGroup.addBackground(bg);
        }
    }
}

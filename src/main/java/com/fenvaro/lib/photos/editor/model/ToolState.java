/*
 * Bundles the settings of one tool panel: an integer state, a limit, a maximum item count, a
 * title, an offset, and visible and enabled flags. Each setter stores its value as given, so
 * nothing keeps the offset within the limit or the limit within maxItems.
 */
package com.fenvaro.lib.photos.editor.model;

public class ToolState {
    private int state;
    private int limit;
    private int maxItems;
    private String title;
    private int offset;

    /**
     * Both flags start false, so a new instance is hidden and disabled until its setters are
     * called.
     */
    private boolean visible = false;
    private boolean enabled = false;

    public int getLimit() {
        return limit;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public int getOffset() {
        return offset;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setAnimated(boolean animated) {

    }

    public void setCallback(HsvColor colorCallback) {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

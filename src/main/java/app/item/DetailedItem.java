package app.item;

/**
 * Offset and count start at 0 through their initializers; index and width also read 0 by Java
 * defaults, mode is null.
 */
public class DetailedItem extends BaseItem {
    private int index;
    private int width;
    private boolean visible;
    private boolean enabled;
    private String mode;
    private int offset = 0;
    private int count = 0;

    public DetailedItem (long time, String key, String label) {
        super(time, key, label);
    }

    /**
     * Mode has no check, so null or any string is kept as given.
     */
    public String getMode() {
        return this.mode;
    }

    public int getCount() {
        return this.count;
    }

    public int getWidth() {
        return this.width;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Count takes any int, negative included, with no bounds check.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

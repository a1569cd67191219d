package app.item;

/**
 * A sticker (the Sticker table). Position, last click time and click count are independent; svg
 * is never computed from them and changes only through setSvg.
 */
public class TimedItem extends BaseItem {
    private int type;
    private long position;
    private long lastClickTime;
    private long clickCount;
    private boolean svg;

    public TimedItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public long getClickCount() {
        return this.clickCount;
    }

    public long getLastClickTime() {
        return this.lastClickTime;
    }

    public long getPosition() {
        return this.position;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSvg() {
        return this.svg;
    }

    /**
     * Click count is a plain long; negative values are kept.
     */
    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSvg(boolean svg) {
        this.svg = svg;
    }

    /**
     * Type can be set to any value, negative included: 0 a sticker of the app's assets, 1 one of
     * the download server, 2 the user's own.
     */
    public void setType(int type) {
        this.type = type;
    }
}

package app.item;

/**
 * Timestamp and expiry are separate from BaseItem's time, and expiry is never compared with
 * either, so enabled and visible stay as set regardless of it.
 */
public class ExtraItem extends BaseItem {
    private String tag;
    private String caption;
    private long timestamp;
    /**
     * The explicit false matches the Java default; enabled starts off either way.
     */
    private boolean enabled = false;
    private long expiry;
    private int rank;
    private String text;
    private boolean visible;
    private int count;

    public ExtraItem (long time, String key, String label) {
        super(time, key, label);
    }

    public String getText() {
        return this.text;
    }

    public long getExpiry() {
        return this.expiry;
    }

    public String getTag() {
        return this.tag;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getRank() {
        return this.rank;
    }

    public String getCaption() {
        return this.caption;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Any long is stored; nothing checks it against timestamp.
     */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

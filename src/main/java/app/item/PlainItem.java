package app.item;

/**
 * Every field here is read-only with no setter, so an instance always reports null strings, false
 * and 0.
 */
public class PlainItem extends BaseItem {
    private String color;
    private boolean flagged;
    private int priority;
    private int size;
    private String author;
    private String url;

    public String getAuthor() {
        return this.author;
    }

    public String getUrl() {
        return this.url;
    }

    public int getSize() {
        return this.size;
    }

    public String getColor() {
        return this.color;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Protected, so only subclasses or this package create one, with time 0 and null key and
     * label.
     */
    protected PlainItem() {
        super(0, null, null);
    }
}

package app.item;

/**
 * Every field here is read-only with no setter, so an instance always reports null strings, false
 * and 0.
 */
public class PlainItem extends BaseItem {
    private String color;
    private boolean flagged;
    private int type;
    private int position;
    private String author;
    private String url;

    public String getAuthor() {
        return this.author;
    }

    public String getUrl() {
        return this.url;
    }

    public int getPosition() {
        return this.position;
    }

    public String getColor() {
        return this.color;
    }

    public int getType() {
        return this.type;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Protected, so only subclasses or this package create one, with id 0 and null download type
     * and file name.
     */
    protected PlainItem() {
        super(0, null, null);
    }
}

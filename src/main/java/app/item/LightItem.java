package app.item;

/**
 * All fields lack setters, so they keep null, false and 0 for the object's life.
 */
public class LightItem extends BaseItem {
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
     * Protected constructor gives id 0 and null download type and file name; only subclasses or
     * this package can call it.
     */
    protected LightItem() {
        super(0, null, null);
    }
}

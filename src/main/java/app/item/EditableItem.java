package app.item;

/**
 * Same fields as PlainItem, but all writable and created with a caller-supplied time, key and
 * label.
 */
public class EditableItem extends BaseItem {
    private String color;
    private boolean flagged;
    private int priority;
    private int size;
    private String author;
    private String url;

    public EditableItem (long time, String key, String label) {
        super(time, key, label);
    }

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

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Size takes any int, negative included, with no check.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Priority has no range; any int is stored.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}

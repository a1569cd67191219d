package app.item;

/**
 * Same fields as PlainItem, but all writable and created with a caller-supplied id, download
 * type and file name.
 */
public class EditableItem extends BaseItem {
    private String color;
    private boolean flagged;
    private int type;
    private int position;
    private String author;
    private String url;

    public EditableItem (long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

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
     * Position takes any int, negative included, with no check.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Type has no range; any int is stored.
     */
    public void setType(int type) {
        this.type = type;
    }
}

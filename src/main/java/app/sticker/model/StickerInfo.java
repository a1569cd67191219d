/*
 * Mutable holder of a sticker's name, count and selected flag with plain accessors; until set,
 * these are null, 0 and false.
 */
package app.sticker.model;

public class StickerInfo {

    private String name;
    private int count;
    private boolean selected;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

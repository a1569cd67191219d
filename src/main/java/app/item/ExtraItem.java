package app.item;

/**
 * A sticker group (the StickerGroup table; local is not stored). Position and download time are
 * separate from BaseItem's id, and download time is never compared with either, so enabled and
 * local stay as set regardless of it.
 */
public class ExtraItem extends BaseItem {
    private String enName;
    private String storeImg;
    private long position;
    /**
     * The explicit false matches the Java default; enabled starts off either way.
     */
    private boolean enabled = false;
    private long downloadTime;
    private int shopPosition;
    private String bgColor;
    private boolean local;
    private int type;

    public ExtraItem (long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public long getDownloadTime() {
        return this.downloadTime;
    }

    public String getEnName() {
        return this.enName;
    }

    public long getPosition() {
        return this.position;
    }

    public int getShopPosition() {
        return this.shopPosition;
    }

    public String getStoreImg() {
        return this.storeImg;
    }

    public int getType() {
        return this.type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLocal() {
        return this.local;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Any long is stored; nothing checks it against position.
     */
    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setShopPosition(int shopPosition) {
        this.shopPosition = shopPosition;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public void setType(int type) {
        this.type = type;
    }
}

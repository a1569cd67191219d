package app.item;

/**
 * Items are built only through subclass constructors; time, key and label come from the
 * constructor, the rest start null or false until set.
 */
public abstract class BaseItem {
    /**
     * Download path, local path, group name and thumb path have no constructor argument, so their
     * getters return null until the matching setter runs.
     */
    private String downloadPath;
    private boolean downloaded;
    private String localPath;
    private String groupName;
    private String thumbPath;
    private String versionCode;
    /**
     * Time is never changed after construction; it has no setter.
     */
    private long time;
    /**
     * Key has a getter but no setter, so it stays what the constructor was given; label can be
     * replaced later.
     */
    private String key;
    private String label;

    public BaseItem (long time, String key, String label) {
        this.time = time;
        this.key = key;
        this.label = label;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public String getKey() {
        return this.key;
    }

    public String getLabel() {
        return this.label;
    }


    public String getGroupName() {
        return this.groupName;
    }

    public long getTime() {
        return this.time;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}

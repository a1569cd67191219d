package app.item;

/**
 * Items are built only through subclass constructors; id, download type and file name come from
 * the constructor, the rest start null or false until set.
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
     * The id is never changed after construction; it has no setter.
     */
    private long id;
    /**
     * The download type has a getter but no setter, so it stays what the constructor was given;
     * the file name can be replaced later.
     */
    private String downloadType;
    private String fileName;

    public BaseItem (long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public String getDownloadType() {
        return this.downloadType;
    }

    public String getFileName() {
        return this.fileName;
    }


    public String getGroupName() {
        return this.groupName;
    }

    public long getId() {
        return this.id;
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

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

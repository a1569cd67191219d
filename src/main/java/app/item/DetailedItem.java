package app.item;

/**
 * A cutout background (the CutoutBackground table). Progress and download state start at 0 through
 * their initializers; type and position also read 0 by Java defaults, cutoutGroupName is null.
 */
public class DetailedItem extends BaseItem {
    private int type;
    private int position;
    private boolean visible;
    private boolean hot;
    private String cutoutGroupName;
    private int progress = 0;
    private int downloadState = 0;

    public DetailedItem (long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    /**
     * The group name has no check, so null or any string is kept as given.
     */
    public String getCutoutGroupName() {
        return this.cutoutGroupName;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public int getPosition() {
        return this.position;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getType() {
        return this.type;
    }

    public boolean isHot() {
        return this.hot;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setCutoutGroupName(String cutoutGroupName) {
        this.cutoutGroupName = cutoutGroupName;
    }

    /**
     * Download state takes any int, negative included, with no bounds check.
     */
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package app.item;

/**
 * A free layout's background (the FreeSticker table). Type is not derived from progress, download
 * state or position; each field is set on its own with no bounds logic.
 */
public class CounterItem extends BaseItem {
    private int type;
    private int position;
    private boolean running;
    private boolean hot;
    /**
     * Progress and download state start at 0, so an item shows no download until they are set.
     */
    private int progress = 0;
    private int downloadState = 0;

    public CounterItem (long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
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

    public boolean isRunning() {
        return this.running;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Type is not checked: 0 from the app's assets, 1 on the server, 2 downloaded.
     */
    public void setType(int type) {
        this.type = type;
    }
}

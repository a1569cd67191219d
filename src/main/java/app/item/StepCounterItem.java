package app.item;

/**
 * A poster (the PosterSticker table). The fields are plain storage; nothing here advances the
 * progress or compares the type with the download state.
 */
public class StepCounterItem extends BaseItem {
    private int type;
    private int position;
    private boolean running;
    private boolean hot;
    private int progress = 0;
    /**
     * Download state starts at 0, not downloading.
     */
    private int downloadState = 0;

    public StepCounterItem(long id, String downloadType, String fileName) {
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
     * Type is stored as given; no bounds are enforced.
     */
    public void setType(int type) {
        this.type = type;
    }
}

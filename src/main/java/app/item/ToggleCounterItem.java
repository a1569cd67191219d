package app.item;

/**
 * A splicing layout (the SplicingSticker table): like StepCounterItem with an extra enabled flag;
 * enabled does not gate the other setters, and they store values even when it is false.
 */
public class ToggleCounterItem extends BaseItem {
    private int type;
    private int position;
    private boolean running;
    private boolean hot;
    private boolean enabled;
    /**
     * Progress and download state default to 0, enabled to false.
     */
    private int progress = 0;
    private int downloadState = 0;

    public ToggleCounterItem (long id, String downloadType, String fileName) {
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

    public boolean isEnabled() {
        return this.enabled;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Type is stored as given, with no position, progress or enabled check.
     */
    public void setType(int type) {
        this.type = type;
    }
}

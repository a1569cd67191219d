package app.item;

/**
 * Like StepCounterItem with an extra enabled flag; enabled does not gate the other setters, and
 * they store values even when it is false.
 */
public class ToggleCounterItem extends BaseItem {
    private int count;
    private int limit;
    private boolean running;
    private boolean reversed;
    private boolean enabled;
    /**
     * Base and step default to 0, enabled to false.
     */
    private int base = 0;
    private int step = 0;

    public ToggleCounterItem (long time, String key, String label) {
        super(time, key, label);
    }

    public int getStep() {
        return this.step;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getBase() {
        return this.base;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Count is stored as given, with no limit, base or enabled check.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

package app.item;

/**
 * The counter fields are plain storage; nothing here increments count or compares it with limit.
 */
public class StepCounterItem extends BaseItem {
    private int count;
    private int limit;
    private boolean running;
    private boolean reversed;
    private int base = 0;
    /**
     * Step starts at 0, so stepping adds nothing until it is set.
     */
    private int step = 0;

    public StepCounterItem(long time, String key, String label) {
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

    /**
     * Count can exceed limit or fall below base; no bounds are enforced.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

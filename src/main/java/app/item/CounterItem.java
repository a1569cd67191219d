package app.item;

/**
 * Count is not derived from base, step or limit; each field is set on its own with no bounds or
 * direction logic.
 */
public class CounterItem extends BaseItem {
    private int count;
    private int limit;
    private boolean running;
    private boolean reversed;
    /**
     * Base and step start at 0, so a step-driven caller would see no movement until step is set.
     */
    private int base = 0;
    private int step = 0;

    public CounterItem (long time, String key, String label) {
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
     * Count is not clamped to limit and ignores reversed.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

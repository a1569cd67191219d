package app.item;

/**
 * Start, end and timeout are independent; expired is never computed from them and changes only
 * through setExpired.
 */
public class TimedItem extends BaseItem {
    private int retryCount;
    private long startTime;
    private long endTime;
    private long timeout;
    private boolean expired;

    public TimedItem(long time, String key, String label) {
        super(time, key, label);
    }

    public long getTimeout() {
        return this.timeout;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isExpired() {
        return this.expired;
    }

    /**
     * Timeout is a plain long with no unit conversion; negative values are kept.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Retry count can be set to any value, negative included; nothing increments it.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}

/*
 * Mutable progress record. totalCount is fixed at construction, while processedCount and the
 * started and finished flags change through setters as work proceeds. No setter validates values
 * or links them to each other, so keeping processedCount within 0..totalCount and setting the
 * flags in order is up to callers.
 */
package app.gallery.progress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressData {
    /**
     * Starts at 0 before any setter call, and started and finished likewise begin false.
     */
    private int processedCount;
    private final int totalCount;
    private boolean started;
    private boolean finished;

    public ProgressData(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 获取已处理的数目
     *
     * @return 已处理的数目
     */
    public final int getProcessedCount() {
        return this.processedCount;
    }

    public final void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    /**
     * 获取总数
     *
     * @return 总数
     */
    public final int getTotalCount() {
        return this.totalCount;
    }

    /**
     * 是否已开始
     *
     * @return 是否已开始
     */
    public final boolean isStarted() {
        return this.started;
    }

    /**
     * 设置是否已开始
     *
     * @param started 是否已开始
     */
    public final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * 是否已完成
     *
     * @return 是否已完成
     */
    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * @param finished 是否已完成
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int hashCode() {
        // equals and hashCode use only totalCount. So two records with total 10 are equal and both
        // hash to 10 even if one has processed 3 and the other 7. Changing the mutable fields
        // never alters the hash of a stored instance.
        return this.totalCount;
    }

    @NotNull
    public String toString() {
        return "ProgressData(totalCount=" + this.totalCount + ")";
    }

    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof ProgressData) {
                ProgressData that = (ProgressData) other;
                if (this.totalCount == that.totalCount) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}

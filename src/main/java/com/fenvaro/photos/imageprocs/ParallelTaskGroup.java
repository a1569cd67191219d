/*
 * Groups child requests that run side by side and reports one combined progress value. Adding a
 * FilterTask or TaskGroup makes this group its owner, so the child's lifecycle and progress
 * callbacks land here. onProgress publishes the lowest progress among children; onStart publishes
 * the share of onStart calls seen so far.
 */
package com.fenvaro.photos.imageprocs;

import android.os.Build;
import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.LifecycleListener;
import com.fenvaro.photos.imageprocs.pipeline.ProgressListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelTaskGroup<T extends Request> extends Request<ProcessType, EditState, T> implements Iterable<T>, LifecycleListener, ProgressListener {

    private final ArrayList<T> tasks = new ArrayList<>();
    private final Map<T, Integer> taskProgress = new HashMap<>();
    private AtomicInteger completedCount = new AtomicInteger(0);

    public ParallelTaskGroup(ProcessType process) {
        super(process);
    }

    public void addTask(T task) {
        if (task instanceof FilterTask) {
            ((FilterTask) task).setOwner(this);
        } else if (task instanceof TaskGroup) {
            ((TaskGroup<?>) task).setOwner(this);
        }

        // Each child starts at 0 so the minimum in onProgress has a value for every task from the
        // start.
        taskProgress.put(task, 0);
        tasks.add(task);
    }

    public void addTasks(List<T> taskArrayList) {
        for (T task : taskArrayList) {
            addTask(task);
        }
    }

    @Override
    public void serialize(JsonWriter writer) {

    }

    @Override
    public synchronized void onStart(Request request) {
        final int total = tasks.size();
        final int count = completedCount.incrementAndGet();
        // Integer percentage of onStart calls over task count; with four tasks, the third call
        // gives 300 / 4 = 75.
        final int progress = (count * 100) / total;
        publishProgress(progress);
    }

    @Override
    public void onFinish(Request request) {
    }

    @Override
    public Iterator<T> iterator() {
        return tasks.iterator();
    }

    @Override
    public synchronized void onProgress(Request request, int progress) {
        // Map.replace exists only from API level 24, so older devices remove and re-insert the
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            taskProgress.replace((T) request, progress);
        } else {
            taskProgress.remove(request);
            taskProgress.put((T) request, progress);
        }

        // The group's progress is that of its slowest task.
        int min = 100;
        for (T t : tasks) {
            Integer i = taskProgress.get(t);
            if (i < min) {
                min = i;
            }
        }
        publishProgress(min);
    }
}

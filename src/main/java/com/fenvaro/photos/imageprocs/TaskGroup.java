/*
 * Groups requests for a single Uri, makes itself owner of ResultTask children, and turns their
 * onStart callbacks into a percentage, calling notifyStart once the count reaches every child.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.LifecycleListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskGroup<R extends Request> extends Request<ProcessType, EditState, R> implements LifecycleListener, Iterable<R> {

    private final ArrayList<R> tasks = new ArrayList<>();
    private final Uri uri;
    private AtomicInteger completedCount = new AtomicInteger(0);

    public TaskGroup(ProcessType process, Uri uri) {
        super(process);
        this.uri = uri;
    }

    @Override
    protected void setOwner(LifecycleListener owner) {
        super.setOwner(owner);
    }

    public void addTask(R task) {
        // Only ResultTask children get this group as owner; other request types are stored without
        // an owner being set here.
        if (task instanceof ResultTask) {
            ((ResultTask<?>) task).setOwner(this);
        }
        tasks.add(task);
    }

    public void addTasks(List<R> taskArrayList) {
        for (R task : taskArrayList) {
            addTask(task);
        }
    }

    @Override
    public void serialize(JsonWriter writer) {

    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void onStart(Request request) {
        final int total = tasks.size();
        final int count = completedCount.incrementAndGet();
        // Counts calls, not distinct tasks: with three tasks the calls give 33, 66, then 100, and
        // only the 100 triggers notifyStart.
        final int progress = (count * 100) / total;
        publishProgress(progress);
        if (progress == 100) {
            notifyStart();
        }
    }

    @Override
    public void onFinish(Request request) {
    }

    @Override
    public Iterator<R> iterator() {
        return tasks.iterator();
    }
}

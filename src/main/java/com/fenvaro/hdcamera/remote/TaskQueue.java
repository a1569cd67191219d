package com.fenvaro.hdcamera.remote;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued tasks one at a time, in order, on a single thread once start is called.
 */
public class TaskQueue {

    private Object lock = new Object();

    private Thread worker;

    private boolean stopped = false;

    private ConcurrentLinkedQueue<Runnable> tasks;

    public TaskQueue() {
        worker = new Thread(new TaskWorker());
        tasks = new ConcurrentLinkedQueue<>();
    }

    /**
     * A notify can arrive before the worker reaches wait. The worker checks isEmpty again while
     * holding the lock before it waits, so an add that lands before wait is still seen.
     */
    public void enqueue(Runnable task) {
        tasks.add(task);
        synchronized (lock) {
            lock.notify();
        }
    }

    public void start() {
        worker.start();
    }

    public int pendingCount(){
        return tasks.size();
    }

    private class TaskWorker implements Runnable {

        @Override
        public void run() {
            while (!stopped) {
                if (tasks.isEmpty()) {
                    try {
                        synchronized (lock) {
                            if (tasks.isEmpty()) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Wakeups can come from an interrupt or a spurious wakeup, so the queue is checked
                // again before poll.
                if(tasks.isEmpty()){
                    continue;
                }
                Runnable task = tasks.poll();
                task.run();
            }
        }
    }

}

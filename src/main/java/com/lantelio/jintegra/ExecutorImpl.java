package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The default executor: a pool of worker threads. Each task runs on a free
 * worker or a new one, even in the causality of a running call: a request that
 * comes in that causality is nested in that call, whose worker waits for it.
 */
final class ExecutorImpl implements Executor {

    /**
     * Only workers created after setIdleThreadTimeout get the new timeout.
     */
    private long idleTimeout = 60000;
    private final int threadLimit = PlatformFlags.readThreadLimit();
    private int threadCount;
    /**
     * Used as a stack: the worker that went idle last is reused first.
     */
    private final Vector idle = new Vector();             // of WorkerThread
    private final Hashtable queuesByWorker = new Hashtable(); // WorkerThread -> queue id

    public boolean executeOnce(Executable task, Object queueId, CallerCredentials credentials) {
        WorkerThread worker;
        synchronized (this) {
            if (!idle.isEmpty()) {
                worker = (WorkerThread) idle.remove(idle.size() - 1);
            } else if (threadCount < threadLimit) {
                worker = newWorker();
            } else {
                // Every one of threadLimit workers is busy, so the caller must queue or retry the
                // task.
                return false;
            }
            // The mapping lasts while the worker runs the task, so getCurrentThreadContext sees
            // it, and markIdle clears it.
            if (queueId != null) {
                queuesByWorker.put(worker, queueId);
            }
        }
        // outside this lock: the worker takes its own lock, then this one, to go idle
        worker.submit(task, credentials);
        return true;
    }

    public void executeRepeatedly(Executable task, long periodMillis) {
        WorkerThread worker;
        synchronized (this) {
            // This path counts toward threadCount but does not check threadLimit.
            worker = new WorkerThread(idleTimeout, this, true);
            worker.setDaemon(worker.daemon);
            threadCount++;
        }
        // The task is submitted before start, so the worker's first run has it.
        worker.submitRepeating(task, periodMillis, null);
        worker.start();
    }

    private WorkerThread newWorker() {
        WorkerThread worker = new WorkerThread(idleTimeout, this, true);
        worker.setDaemon(worker.daemon);
        threadCount++;
        // Started before executeOnce hands it the task.
        worker.start();
        return worker;
    }

    public synchronized void setIdleThreadTimeout(long millis) {
        idleTimeout = millis;
    }

    public Object getCurrentThreadContext() {
        return queuesByWorker.get(Thread.currentThread());
    }

    public void start() {
    }

    /**
     * A worker has run out of tasks: it serves any queue from now on.
     */
    synchronized void markIdle(WorkerThread worker) {
        queuesByWorker.remove(worker);
        if (!idle.contains(worker)) {
            idle.addElement(worker);
        }
    }

    /**
     * An idle worker's time is out: it may end only if no task was handed to it.
     */
    synchronized boolean leave(WorkerThread worker) {
        // True only while the worker is still idle. False means executeOnce has already taken it
        // and will submit a task.
        return idle.removeElement(worker);
    }

    /**
     * A worker has ended.
     */
    synchronized void finish(WorkerThread worker) {
        // markIdle clears the queue mapping. The removal after it keeps an ended worker out of
        // idle.
        markIdle(worker);
        idle.removeElement(worker);
        threadCount--;
    }
}

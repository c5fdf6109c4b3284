package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;

/**
 * Releases remote references on an executor thread, so that the caller does not wait.
 */
final class AsyncRelease implements Executable {

    /**
     * Static, so one flag covers every queued task; setShuttingDown sets it.
     */
    private static boolean shuttingDown;

    private final RemoteObjectRef exporter;
    private final Uuid ipid;
    private final long oid;
    private final int refs;

    AsyncRelease(RemoteObjectRef exporter, Uuid ipid, long oid, int refs) {
        this.exporter = exporter;
        this.ipid = ipid;
        this.oid = oid;
        this.refs = refs;
    }

    /**
     * Once shutting down, releaseAll releases what is left, so tasks still queued do nothing.
     */
    static void setShuttingDown(boolean b) {
        shuttingDown = b;
    }

    public void execute() {
        // Once shutdown starts, releaseAll releases the references, so a queued task skipping here
        // keeps them from being released twice.
        if (shuttingDown) {
            return;
        }
        try {
            exporter.releaseRemoteRef(ipid, oid, refs, true, null);
        } catch (IOException e) {
            // A failed release is only logged, since an executor task has no caller to throw to.
            Log.log(2, e.toString());
        }
    }
}

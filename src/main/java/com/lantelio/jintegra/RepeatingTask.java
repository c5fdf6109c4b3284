/*
 * Schedules proxy expiry on the Dispatch executor at ObjectProxy.cleanupInterval; start is
 * synchronized and returns early once an instance exists, so scheduling happens at most once.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class RepeatingTask implements Executable {

    private static RepeatingTask instance = null;

    public void execute() {
        ProxyRegistry.expireProxies();
    }

    static synchronized void start() {
        if (instance != null) {
            return;
        }

        instance = new RepeatingTask();
        Dispatch.getExecutor().executeRepeatedly(instance, ObjectProxy.cleanupInterval);
    }
}

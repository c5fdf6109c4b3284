package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/**
 * A simple cleanup task that runs the proxy registry cleanup
 * every two minutes.
 */
class PeriodicCleanup implements Executable {
  private static PeriodicCleanup instance = null;

    public void execute() {
    ProxyRegistry.ageEntries();
  }

  static synchronized void scheduleCleanup() {
    if (instance!=null) return;
    instance = new PeriodicCleanup();
    Dispatch.getExecutor().executeRepeatedly(instance, 120*1000L);
  }
}

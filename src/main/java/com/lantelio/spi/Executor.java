package com.lantelio.spi;

/**
 * Runs the runtime's tasks on its threads.
 */
public interface Executor {
    /**
     * Runs the task once, with the queue id (a call's causality) as its thread's context.
     *
     * @return false when the task was rejected
     */
    boolean executeOnce(Executable task, Object queueId, CallerCredentials credentials);

    /**
     * Runs the task again and again, periodMillis milliseconds apart.
     */
    void executeRepeatedly(Executable task, long periodMillis);

    /**
     * Takes the idle time in milliseconds.
     */
    void setIdleThreadTimeout(long millis);

    /**
     * @return the queue id of the task running on the current thread, or null
     */
    Object getCurrentThreadContext();

    void start();
}

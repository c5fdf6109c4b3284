package com.lantelio.spi;

/**
 * A task run by an {@link Executor}.
 */
public interface Executable {
    /**
     * Does the task's work on a thread of the executor.
     */
    void execute();
}

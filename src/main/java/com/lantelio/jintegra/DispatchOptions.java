package com.lantelio.jintegra;

/**
 * How incoming calls are queued.
 */
final class DispatchOptions {

    private DispatchOptions() {
    }

    /**
     * Calls queue by their causality id, not by the thread that exported their object.
     */
    static boolean useThreadContext() {
        // Always false here, so calls queue by causality id.
        return false;
    }
}

package com.lantelio.jintegra;

/**
 * Starts the runtime for the tests, behind the licence check: it does what
 * ExecutorInitAction does after Dispatch.initRuntime(), which refuses without a licence.
 */
final class BehindLicence {

    private BehindLicence() {
    }

    static synchronized void start() {
        if (Dispatch.executor == null) {
            Dispatch.setExecutor(new ExecutorImpl());
            Dispatch.startExecutor();
        }
    }
}

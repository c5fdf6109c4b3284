package com.lantelio.jintegra;

/**
 * Decides which Java objects may be handed to COM clients.
 */
public interface ObjectExportChecker {
    /**
     * Called with the object itself; false keeps it from COM clients.
     */
    boolean exportAllowed(Object object);
}

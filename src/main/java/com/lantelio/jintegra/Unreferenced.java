package com.lantelio.jintegra;

/**
 * Is told when an object exported to COM is no longer referenced by any client.
 */
public interface Unreferenced {
    /**
     * Receives the exported object that no client references any more.
     */
    void objectUnreferenced(Object object);
}

/*
 * Stand-in for the JDK 1.x AWT class sun.awt.DrawingSurfaceInfo, gone from
 * today's JDKs: the surface of a canvas peer, locked while its native handle is read.
 */
package sun.awt;

public interface DrawingSurfaceInfo {
    int lock();

    void unlock();

    Object getSurface();
}

/*
 * Stand-in for the JDK 1.x AWT peer interface sun.awt.DrawingSurface, gone
 * from today's JDKs: what CanvasHandleResolver calls on a Windows canvas peer.
 */
package sun.awt;

public interface DrawingSurface {
    DrawingSurfaceInfo getDrawingSurfaceInfo();
}

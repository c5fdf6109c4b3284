/*
 * Resolves the native window handle of an AWT canvas. It reads the peer's drawing surface info
 * and, while that surface is locked, calls a no-argument accessor on the surface object by
 * reflection. Two system property checks and Dispatch.alternateMode pick which accessor is used.
 * The result is kept in a field, so a failed or skipped lookup returns whatever was resolved
 * earlier, or 0.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

/**
 * Finds the native window handle of an AWT canvas.
 */
class CanvasHandleResolver implements WindowsHandleGettable {

    /**
     * Last resolved handle; it starts at 0 and is overwritten only when a reflective call
     * succeeds.
     */
    private long handle;

    /**
     * Method getHandleForCanvas finds the native window handle
     */
    public long getHandleForCanvas(Canvas canvas) {
        DrawingSurfaceInfo drawingSurfaceInfo = ((DrawingSurface) canvas.getPeer()).getDrawingSurfaceInfo();
        if (drawingSurfaceInfo == null) {
            throw new RuntimeException(Messages.FAILED_TO_GET_DRAWING_SURFACE_INFO);
        }

        // When native support is not ready, no lookup happens and the stored handle is returned
        // unchanged.
        if (Dispatch.isNativeReady(true)) {
            try {
                drawingSurfaceInfo.lock();
                if (System.getProperty(decodeString("")).equals(decodeString("")) ||
                        System.getProperty(decodeString("")).equals(decodeString(""))) {
                    handle = ((Integer) drawingSurfaceInfo.getSurface().getClass()
                                  .getMethod(decodeString(""),
                                             new Class[0]).invoke(
                                     drawingSurfaceInfo.getSurface(), null)).longValue();

                    // In alternate mode a second accessor replaces the value just read.
                    if (Dispatch.alternateMode) {
                        handle = ((Integer) drawingSurfaceInfo.getSurface().getClass()
                                      .getMethod(decodeString(""),
                                                 new Class[0]).invoke(
                                         drawingSurfaceInfo.getSurface(), null)).longValue();
                    }
                } else {
                    handle = ((Integer) drawingSurfaceInfo.getSurface().getClass().getMethod(decodeString(""),
                                                                                             new Class[0]).invoke(
                                     drawingSurfaceInfo.getSurface(), null)).longValue();
                }
            } catch (Throwable e) {
                // Unlocking here keeps the surface from staying locked after any failure, such as
                // a missing method or a result that is not an Integer.
                drawingSurfaceInfo.unlock();
                return this.handle;
            }

            drawingSurfaceInfo.unlock();
        }
        return this.handle;
    }

    /**
     * Reverses the XOR masking applied to string constants.
     */
    private static String decodeString(String in) {
        // Each char is XORed with one of five keys chosen by index mod 5, so index 7 uses the same
        // key as index 2, and running the output through again restores the input.
        char[] b = in.toCharArray();
        for (int i = 0, n = b.length; i < n; ++i) {
            char key;
            switch (i % 5) {
                case 0: {
                    key = 50;
                    break;
                }
                case 1: {
                    key = 66;
                    break;
                }
                case 2: {
                    key = 65;
                    break;
                }
                case 3: {
                    key = 32;
                    break;
                }
                default: {
                    key = 5;
                    break;
                }
            }
            b[i] = (char) (b[i] ^ key);
        }
        return new String(b);
    }
}

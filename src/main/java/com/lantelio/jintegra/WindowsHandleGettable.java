package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * Finds the native window handle of an AWT canvas (Windows only).
 */
interface WindowsHandleGettable {
    /**
     * Returns the handle as a long, wide enough for 64-bit handles.
     */
    long getHandleForCanvas(Canvas canvas);
}

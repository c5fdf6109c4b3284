/*
 * Supplies a canvas's native window handle by delegating to NativeObjRef.getJdk13WindowsHandle.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;

class WindowsCanvasHandleProvider
implements WindowsHandleGettable {
  public long getHandleForCanvas(Canvas canvas) {
    return NativeObjRef.getJdk13WindowsHandle(canvas);
  }
}

package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * A reference to a Java object held by a native COM thunk, in the in-process (Windows) mode.
 */
class NativeObjRef extends StdObjRef {

    private final long thunk;

    NativeObjRef(String iid, int flags, long thunk) {
        // The base fields stay zero or null; the IID comes as a string.
        super(0, 0, null, null);
        this.iid = new Uuid(iid);
        this.thunk = thunk;
    }

    /**
     * @return the proxy of the Java object behind the thunk
     */
    ObjectProxy getObjectProxy() {
        // Null when no proxy is registered for the thunk.
        return NativeObjectProxy.proxyForThunk(thunk);
    }

    static native long getJdk13WindowsHandle(Canvas canvas);

    static native String initializeCOM(int mode, boolean option1, boolean option2, boolean option3,
            boolean option4, boolean option5);
}

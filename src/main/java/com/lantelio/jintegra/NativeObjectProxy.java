package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * A Java object as the native COM thunks of the in-process (Windows) mode see it.
 */
final class NativeObjectProxy extends ObjectProxy {

    private static JHashtable byTarget = new JHashtable();
    private static Hashtable byThunk = new Hashtable();
    private long thunk;

    private NativeObjectProxy(Object target) {
        super(target, null);
    }

    static ObjectProxy proxyFor(Object target) {
        return (ObjectProxy) byTarget.get(target);
    }

    static ObjectProxy proxyForThunk(long thunk) {
        // A Long key, so lookups match by value.
        return (ObjectProxy) byThunk.get(new Long(thunk));
    }

    /**
     * @return the native thunk through which COM calls the object on that interface
     */
    static synchronized long thunkFor(Object target, String iid) {
        // There is one proxy per target, by identity. Each call makes a new thunk that maps to it,
        // and proxy.thunk keeps only the latest.
        NativeObjectProxy proxy = (NativeObjectProxy) proxyFor(target);
        if (proxy == null) {
            proxy = new NativeObjectProxy(target);
            byTarget.put(target, proxy);
        }
        proxy.thunk = createThunk(proxy, iid);
        byThunk.put(new Long(proxy.thunk), proxy);
        return proxy.thunk;
    }

    private static native long createThunk(ObjectProxy proxy, String iid);

    native void releaseReference();
}

package com.lantelio.jintegra;

/**
 * Implemented by the proxies of COM objects: the Dispatch behind the proxy.
 */
public interface RemoteObjRef {
    /**
     * The Dispatch that this proxy forwards its calls to.
     */
    Dispatch getJintegraDispatch();
}

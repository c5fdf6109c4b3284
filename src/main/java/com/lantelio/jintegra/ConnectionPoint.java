/*
 * Wraps the remote reference to a single connection point. advise sends an Advise request over
 * IID_ICONNECTION_POINT and attaches the Java sink to the matching object proxy. unadvise detaches
 * it again, and enumConnections lists the current subscriptions. Proxies are found through the
 * native object reference in native mode and through ProxyRegistry otherwise. Every constructor
 * call first runs a shared one-time setup of PDUManagerImpl, which initPending guards.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPoint {

    /**
     * Set while PDUManagerImpl still needs its one-time initialization.
     */
    private static boolean initPending = true;
    private StdObjRef objRef;

    void release(AuthInfo authInfo) {
        objRef.release(authInfo);
    }

    /**
     * This is synchronized so that only one thread runs the setup. initPending becomes false only
     * after PDUManagerImpl.initialize returns. An exception or linkage error leaves it true, so
     * the next ConnectionPoint constructor tries again. implClass is resolved on the first attempt
     * and reused after that.
     */
    protected static synchronized void initPduManager() {
        if (initPending) {
            try {
                //also initalize pdu manager impl
                PDUManagerImpl.initialize(implClass == null ? (implClass = classForName(xorDecode(""))) : implClass);
                initPending = false;
            } catch (Exception | LinkageError e) {
                // ignored; initialization is tried again on the next call
            }
        }
    }

    ConnectionPoint(StdObjRef objRef) throws IOException {
        initPduManager();
        this.objRef = objRef;
    }

    /**
     * The returned Long is the cookie that unadvise needs later. If no local proxy matches the
     * returned reference, the remote subscription stays in place and only a warning is logged, so
     * the sink gets no events.
     */
    Long advise(Object proxy, Object sink, AuthInfo authInfo) throws IOException {
        Advise adv = new Advise(proxy);
        objRef.invoke(adv, ComConstants.IID_ICONNECTION_POINT, authInfo);
        Log.log(3, xorDecode("")
                + adv.getCookie() + xorDecode("")
                + adv.status);
        ObjectProxy proxst = null;
        // In native mode the proxy comes from the returned reference itself; otherwise it is
        // looked up by the reference's target.
        if (Dispatch.isNativeMode()) {
            proxst = ((NativeObjRef) adv.getObjRef()).getObjectProxy();
        } else {
            proxst = ProxyRegistry.findProxy(adv.getObjRef().getTarget());
        }
        if (proxst == null) {
            Log.warn(Messages.translate(Messages.CANNOT_FIND_OBJECT_PROXY, adv.getObjRef()));
        } else {
            proxst.setSink(sink);
        }
        return new Long(adv.getCookie());
    }

    void unadvise(Long cookie, Object eventListener, AuthInfo authInfo)
            throws IOException {
        ObjectProxy proxy = null;
        if (Dispatch.isNativeMode()) {
            proxy = NativeObjectProxy.proxyFor(eventListener);
        } else {
            proxy = ProxyRegistry.findProxy(eventListener);
        }
        // An unknown listener returns here before any remote call, so no UnAdvise is sent for that
        // cookie.
        if (proxy == null) {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, eventListener));
            return;
        }
        objRef.invoke(new UnAdvise(cookie), ComConstants.IID_ICONNECTION_POINT, authInfo);
        // The sink is cleared only after the remote UnAdvise succeeds; if invoke throws, the proxy
        // keeps its sink.
        proxy.setSink(null);
    }

    ConnectionEnumerator enumConnections(AuthInfo authInfo) throws IOException {
        EnumConnectionsRequest query = new EnumConnectionsRequest();
        // invoke fills in the request, and getRef reads the enumerator reference from the reply.
        // The enumerator reuses the same authInfo.
        objRef.invoke(query, ComConstants.IID_ICONNECTION_POINT, authInfo);
        return new ConnectionEnumerator(query.getRef(), authInfo);
    }

    static Class implClass;

    /**
     * The checked ClassNotFoundException becomes a NoClassDefFoundError, which initPduManager's
     * LinkageError catch absorbs.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    // Decodes a string stored with a rotating XOR key.
    private static String xorDecode(String value) {
        // Each character is XORed with one of five keys chosen by position modulo 5, so the
        // characters at index 0 and 5 share a key. An empty input returns an empty string.
        char c[] = value.toCharArray();
        int key = 'M';
        int index = 0;
        for (int i = 0, l = c.length; i < l; i++) {
            switch (index++ % 5) {
                case 0:
                    key = 'M';
                    break;
                case 1:
                    key = '8';
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = ';';
                    break;
                default:
                    key = '_';
                    break;
            }
            c[i] ^= key;
        }
        return new String(c);
    }

}

/*
 * Carries one IConnectionPoint::Advise call: writeBody marshals the sink as an IDispatch reference
 * after the common header, and readBody reads the cookie and an HRESULT, throwing
 * AutomationException when that HRESULT is nonzero.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPoint::Advise (opnum 5): hands the connection point a sink; its cookie comes back.
 */
class Advise extends Rpc {

    private final Object sink;
    private StdObjRef objRef;
    private long cookie;
    long status;

    Advise(Object sink) {
        this.sink = sink;
    }

    String getOperationName() {
        return "";
    }

    int getOpnum() {
        return 5;
    }

    long getCookie() {
        return cookie;
    }

    /**
     * @return the reference handed over for the sink
     */
    StdObjRef getObjRef() {
        return objRef;
    }

    void writeBody(PacketWriter w) throws IOException {
        writeHeader(w);
        // Kept so getObjRef can return it; it is null until writeBody runs.
        objRef = ProxyRegistry.marshal(sink, ComConstants.IID_IDISPATCH, null);
        w.writeUint32(w.nextReferentId(), null, null);
        objRef.writeTo(w, ComConstants.IID_IDISPATCH, false);
    }

    void readBody(PacketReader r) throws IOException {
        readResponseHeader(r);
        // The cookie is read and stored before status is checked, so it is set even when the call
        // fails.
        cookie = r.readUint32(null, null);
        status = r.readUint32(null, null);
        if (status != 0) {
            throw new AutomationException(status);
        }
    }
}

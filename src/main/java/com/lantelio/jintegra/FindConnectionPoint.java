/*
 * Marshals an IConnectionPointContainer::FindConnectionPoint call. The request body is the common
 * header followed by the event interface's IID, and the reply yields an object reference to the
 * connection point, which getConnectionPointRef returns.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPointContainer::FindConnectionPoint (opnum 4): the connection point of an event interface.
 */
class FindConnectionPoint extends Rpc {

    private final Uuid iid;
    private StdObjRef connectionPointRef;

    FindConnectionPoint(Uuid iid) {
        this.iid = iid;
    }

    String getOperationName() {
        return "";
    }

    int getOpnum() {
        return 4;
    }

    StdObjRef getConnectionPointRef() {
        return connectionPointRef;
    }

    void writeBody(PacketWriter w) throws IOException {
        writeHeader(w);
        w.writeUuid(iid, null);
    }

    void readBody(PacketReader r) throws IOException {
        readResponseHeader(r);
        // A nonzero referent id means the interface pointer is present, and the object reference
        // follows it.
        if (r.readUint32(null, null) != 0) {
            connectionPointRef = new StdObjRef(false, r);
        }
        long hr = r.readUint32(null, null);
        // A success HRESULT with a null pointer is also an error, so a readBody that returns
        // normally always leaves connectionPointRef set.
        if (hr != 0 || connectionPointRef == null) {
            throw new AutomationException(hr, Messages.translate(Messages.FIND_CONNECTION_POINT_FAILED_ON, iid));
        }
    }
}

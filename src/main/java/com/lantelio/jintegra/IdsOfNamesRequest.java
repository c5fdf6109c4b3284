/*
 * Marshals an IDispatch::GetIDsOfNames request for a single name and reads its DISPID back into
 * dispid, throwing with the name when the call fails.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IDispatch::GetIDsOfNames (opnum 5) for one name.
 */
class IdsOfNamesRequest extends Rpc {

    private final String name;
    int dispid;

    IdsOfNamesRequest(String name) {
        this.name = name;
    }

    String getOperationName() {
        return name;
    }

    int getOpnum() {
        return 5;
    }

    void writeBody(PacketWriter w) throws IOException {
        writeHeader(w);
        // After riid (the null UUID) come the names array's count of one and the referent id of
        // its one string pointer. The string follows as max count, offset 0 and actual count, each
        // the length plus one for the terminating null char.
        w.writeUuid(ComConstants.NULL_UUID, null);
        w.writeUint32(1, null, null);
        w.writeUint32(w.nextReferentId(), null, null);
        w.writeUint32(name.length() + 1, null, null);
        w.writeUint32(0, null, null);
        w.writeUint32(name.length() + 1, null, null);
        w.writeWideString(name + (char) 0, null);
        // cNames is one, then a locale id of 0.
        w.writeUint32(1, null, null);
        w.writeUint32(0, null, null);
    }

    void readBody(PacketReader r) throws IOException {
        readResponseHeader(r);
        // Skips the array's count that comes ahead of the single DISPID.
        r.readUint32(null, null);
        dispid = r.readInt(null, null);
        long hr = r.readUint32(null, null);
        if (hr != 0) {
            throw new AutomationException(hr, name);
        }
    }
}

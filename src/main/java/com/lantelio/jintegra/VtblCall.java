package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A call of a typed interface's member by its vtable index, marshalled by Marshaller.
 */
class VtblCall extends Rpc {

    private final Marshaller marshaller;
    private final int index;

    VtblCall(Marshaller marshaller, int index) {
        this.marshaller = marshaller;
        this.index = index;
    }

    String getOperationName() {
        return marshaller.getName();
    }

    int getOpnum() {
        return index;
    }

    void writeBody(PacketWriter w) throws IOException {
        // The causality id and version must reach the marshaller before buildRequest, which writes
        // them into the request.
        uuid = ObjectTable.acquireCausality(cookie, getOperationName());
        marshaller.setUuid(uuid);
        marshaller.setVersion(majorVersion, minorVersion);
        byte[] request = marshaller.buildRequest().toByteArray();
        w.writeRaw(request, 0, request.length, null);
    }

    void readBody(PacketReader r) throws IOException {
        readResponseHeader(r);
        marshaller.readOutArgs(r);
        // The HRESULT follows the out arguments; an error carried in the response is thrown in
        // preference to a bare HRESULT.
        long hr = r.readUint32(null, null);
        if (hr != 0) {
            throw getError() != null ? getError() : new AutomationException(hr);
        }
    }
}

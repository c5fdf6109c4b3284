/*
 * A bind variant that reuses RpcBind's body parsing and writing. It differs in two ways:
 * writeHeader passes a different looked-up packet type to RpcHeader, and writeAuth writes a fixed
 * block instead of delegating to an AuthBase.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContext extends RpcBind {

    /**
     * Passes a null AuthBase to RpcBind, while the call, context and group ids still come from the
     * handler.
     */
    RpcAlterContext(Uuid interfaceId, int interfaceVersion, ClientConnectionHandler ph) {
        super(interfaceId, interfaceVersion, ph, null);
    }

    @Override
    String getTypeName() {
        return decodeString("");
    }

    @Override
    void writeHeader(PacketWriter _w, long callId) throws IOException {
        // Same as RpcBind.writeHeader except for the first looked-up value, which is the packet
        // type given to RpcHeader.
        new RpcHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(6), ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(26), callId).writeTo(_w);
    }

    @Override
    void writeAuth(PacketWriter _w) throws IOException {
        _w.begin(decodeString(""));
        // authLength counts only the bytes written after spos: a string, one byte, a 4-byte value
        // and the 52-byte block.
        int spos = _w.getPosition();
        _w.writeString(decodeString(""), decodeString(""));
        _w.writeByte(0, decodeString(""), decodeString(""));
        _w.writeUint32(3L, decodeString(""), decodeString(""));
        // Fixed 52-byte block whose only non-zero byte is at offset 40.
        byte[] arr = new byte[52];
        arr[40] = 23;
        _w.writeRaw(arr, 0, arr.length, decodeString(""));
        _w.end();
        authLength = _w.getPosition() - spos;
    }

    /**
     * Takes a header the caller has already read, so unlike RpcBind(PacketReader) it does no
     * packet-type check and goes straight to the shared body parser.
     */
    RpcAlterContext(PacketReader _r, RpcHeader h) throws IOException {
        _r.begin(getTypeName());
        this.readBindBody(_r, h);
        _r.end();
    }

    /**
     * XORs each character with a five-entry key cycled by index, so character 5 uses the same
     * entry as character 0, and applying it twice gives back the input.
     */
    private static String decodeString(String str) {
        char[] buf = str.toCharArray();
        int encTypes[] = { 18, 82, 67, 124, 29 };

        int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= encTypes[i % encTypes.length];
        }

        return new String(buf);
    }

}

/*
 * Encodes and parses a short RPC packet that carries a result code. The context constructor keeps
 * the call ID and the code for writeTo. writeTo writes an RpcHeader with a fixed fragment length
 * of 0x14, then the code, two header-constant bytes and a 32-bit value. The stream constructor
 * reads the code and treats the remaining fields as optional.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

// Handles RPC cancellation packets
final class RpcCancelPacket implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    int resultCode;
    long lastSeen;
    long sessionId;

    /**
     * The call ID from the context becomes the header call ID in writeTo.
     */
    RpcCancelPacket(RpcBindContext h, int faultCode) {
        sessionId = h.getCallId();
        this.resultCode = faultCode;
    }

    // Constructor for creating an instance from input stream data
    RpcCancelPacket(PacketReader in) throws IOException {
        in.begin(decode(""));
        resultCode = in.readShort(decode(""), decode(""));
        // An EOFException here is swallowed, so a packet that ends after the result code leaves
        // lastSeen at its default of 0.
        try {
            in.readByte(decode(""), decode(""));
            in.readByte(decode(""), decode(""));

            lastSeen = in.readInt(decode(""), decode(""));
        } catch (EOFException has_no_more) {
        }
        in.end();
    }


    void writeTo(PacketWriter out) throws IOException {
        out.begin(decode(""));
        IRpcCommonHeader InstanciedObject = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // Write RPC header
        RpcHeader head = new RpcHeader(InstanciedObject.getValue(5), InstanciedObject.getValue(26), sessionId, 0x14);
        head.writeTo(out);
        out.writeShort(resultCode, decode(""), decode(""));
        // These are the same two looked-up values that RpcHeader writes as its own first two
        // bytes.
        out.writeByte(InstanciedObject.getValue(22), decode(""), decode(""));
        out.writeByte(InstanciedObject.getValue(23), decode(""), decode(""));
        out.writeUint32(5L, decode(""), decode(""));
        out.end();
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, with index 4 keeping the
     * default.
     */
    private static String decode(String s) {
// decode it
        char k[] = s.toCharArray();
        int size = k.length;
        for (int i = 0; i < size; i++) {
            int key = 93;
            switch (i % 5) {

                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 110;
                    break;

            }
            k[i] ^= key;
        }
        return new String(k);
    }

}

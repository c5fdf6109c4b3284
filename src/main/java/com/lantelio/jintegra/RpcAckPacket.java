package com.lantelio.jintegra;

import java.io.IOException;

// Variant of RpcBindRequest with its own PDU name and packet type
final class RpcAckPacket extends RpcBindRequest {
    // Defines the PDU name for this packet
    String getPduName() {
        return decode2("");
    }

    // Defines the packet type for this packet
    int getPacketType() {
        return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(7);
    }

    // Constructor for creating a packet with the given parameters
    RpcAckPacket(RpcAlterContext h, long assoc_group, String hostName) {
        super(h, assoc_group, hostName);
    }

    // Constructor for creating an instance from input stream data
    RpcAckPacket(PacketReader in, RpcHeader head) throws IOException {
        super(in, head, null);
    }

    // Reads nothing
    void readEmpty(PacketReader x) throws IOException {
    }

    private static String decode2(String s) {
// decode it
        char k[] = s.toCharArray();
        int size = k.length;
        for (int i = 0; i < size; i++) {
            int key = 50;
            switch (i % 5) {

                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 64;
                    break;

            }
            k[i] ^= key;
        }
        return new String(k);
    }
}

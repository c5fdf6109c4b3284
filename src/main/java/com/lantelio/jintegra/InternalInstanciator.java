package com.lantelio.jintegra;

/**
 * Hands out the table of DCE-RPC header constants (C706 chapter 12, MS-RPCE 2.2.2).
 */
final class InternalInstanciator implements IRpcCommonHeader {

    /**
     * Indices 9 to 20 are zero. Index 26 is PFC_FIRST_FRAG | PFC_LAST_FRAG, a packet sent in one
     * fragment.
     */
    private static final int[] VALUES = {
        0,    // 0 request
        2,    // 1 response
        3,    // 2 fault
        11,   // 3 bind
        12,   // 4 bind_ack
        13,   // 5 bind_nak
        14,   // 6 alter_context
        15,   // 7 alter_context_resp
        16,   // 8 auth3
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        16,   // 21 common header length
        5,    // 22 rpc_vers
        0,    // 23 rpc_vers_minor
        0x01, // 24 PFC_FIRST_FRAG
        0x02, // 25 PFC_LAST_FRAG
        0x03, // 26 first and last fragment
        0x80  // 27 PFC_OBJECT_UUID
    };

    private static final InternalInstanciator TABLE = new InternalInstanciator();

    private InternalInstanciator() {
    }

    /**
     * requester is ignored, and every caller gets the same table.
     */
    static Object getObj(Object requester) {
        return TABLE;
    }

    public int getValue(int index) {
        return VALUES[index];
    }
}

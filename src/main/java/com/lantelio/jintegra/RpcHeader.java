package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

// Stand alone class for creating a new RPC header

final class RpcHeader implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    // Length of the data representation
    private static final int DREP_SIZE = 4;
    // Offset for the first fragment length
    private static final int FRAG_LEN_OFFSET = 8;
    // Offset for the second fragment length
    private static final int SECOND_FRAG_LEN_OFFSET = 10;
    // Body offset
    private static final int BODY_OFFSET = 12;
    // Index of the flags byte
    private static final int FLAG_BYTE_INDEX = 3;

    // Packet type
    private int packetType;
    // Flag byte
    private int flags;
    // Data representation bytes
    private byte[] drep = new byte[]{0x10, 0, 0, 0};
    // Fragment length
    private int fragLength = 0x48;
    // Authentication length
    private int authLength;
    // Call ID
    private long callId;

    /**
     * returns the call id
     * @return call id
     */
    long getCallId() {
        return callId;
    }


    // Check if the RPC header has an object UUID
    boolean hasObjectUuid() {
        IRpcCommonHeader InstanciedObject = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return (flags & InstanciedObject.getValue(27)) == InstanciedObject.getValue(27);
    }


    // Check if a specific flag is set in the RPC header
    static boolean checkFlag(byte p[]) throws IOException {
        IRpcCommonHeader InstanciedObject = (IRpcCommonHeader) InternalInstanciator.getObj(new RpcAuthVariant());
        return (p[FLAG_BYTE_INDEX] & InstanciedObject.getValue(27)) != 0;
    }


    // Check for high-priority flags in the RPC header
    static boolean hasHighFlags(byte[] data) {
        return (data[4] & 0xf0) != 0;
    }

    static byte getPacketType(byte[] p) throws IOException {
        return p[2];
    }

    // Read the two-byte length stored at offset 8
    static int readFragLength(byte[] h, boolean isLittleEndian) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(h, FRAG_LEN_OFFSET, 2);
        return new PacketReader(isLittleEndian, stream, null).readShort(null, null);
    }

    static long readCallId(byte[] h, boolean isLittleEndian) throws IOException {

        return PacketReader.unpackUint32(isLittleEndian, h, BODY_OFFSET);
    }

    // Check the last-fragment flag in the flags byte
    static boolean isLastFragment(byte[] p) throws IOException {
        IRpcCommonHeader InstanciedObject = (IRpcCommonHeader) InternalInstanciator.getObj(new RpcPduVariant());
        return (p[FLAG_BYTE_INDEX] & InstanciedObject.getValue(25)) != 0;
    }

    // Patch both length fields of an already encoded header
    static void writeLengths(byte[] h, int fragLength, int secondLength, boolean isLittleEndian) throws IOException {
        PacketWriter out = new PacketWriter(isLittleEndian, null);
        out.writeShort(fragLength, null, null);
        out.writeShort(secondLength, null, null);
        byte[] encoded = out.toByteArray();
        System.arraycopy(encoded, 0, h, FRAG_LEN_OFFSET, 2);
        System.arraycopy(encoded, 2, h, SECOND_FRAG_LEN_OFFSET, 2);
    }


    // Create a new RPC header using write
    /**
     * Creates an instance of rpc header
     * @param pkt_type packet type
     * @param flags flags
     * @param call_id call id
     */
    RpcHeader(int pkt_type, int flags, long call_id) throws IOException {
        this(pkt_type, flags, call_id, 0, 0);
    }

    // Create a new RPC header using write including space for specified auth block size
    /**
     * created a new rpc header using write
     * including space for specified auth block size
     * @param pkt_type packet type
     * @param flags flags
     * @param callId call id
     * @param fragLength fragment length
     */

    RpcHeader(int pkt_type, int flags, long callId, int fragLength) throws IOException {
        this(pkt_type, flags, callId, fragLength, 0);
    }

    // Create a new RPC header using write including space for specified auth block size
    /**
     * creates a new rpc header using write including space for specified auth block size
     * @param pkt_type packet type
     * @param flags flags
     * @param callId call id
     * @param fragLength fragment length
     * @param authLength authentication length
     */
    RpcHeader(int pkt_type, int flags, long callId, int fragLength, int authLength) throws IOException {
        //initalize instance variables using the given arguments
        this.packetType = pkt_type;
        this.flags = flags;
        this.fragLength = fragLength;
        this.authLength = authLength;
        this.callId = callId;

    }

    // Write the RPC header to the output stream
    final void writeTo(PacketWriter out) throws IOException {
        out.begin(decode(""));
        IRpcCommonHeader InstanciedObject = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        // Write RPC header fields

        out.writeByte(InstanciedObject.getValue(22), decode(""), decode(""));
        out.writeByte(InstanciedObject.getValue(23), decode(""), decode(""));
        out.writeByte(packetType, decode(""), decode(""));
        out.writeByte(flags, decode(""), decode(""));
        out.writeRaw(drep, 0, DREP_SIZE, decode(""));
        out.writeShort(fragLength, decode(""), decode(""));
        out.writeShort(authLength, decode(""), decode(""));
        if (packetType != InstanciedObject.getValue(8)) out.writeUint32(callId, decode(""), decode(""));
        out.end();
    }

    // Constructor for creating an instance from input stream data
    RpcHeader(PacketReader in) throws IOException {
        in.begin(decode(""));
        in.readByte(decode(""), decode(""));
        in.readByte(decode(""), decode(""));
        packetType = in.readByte(decode(""), decode(""));
        flags = in.readByte(decode(""), decode(""));
        in.readFully(drep, decode(""));
        fragLength = in.readShort(decode(""), decode(""));
        authLength = in.readShort(decode(""), decode(""));
        callId = in.readInt(decode(""), decode(""));
        in.end();
    }

    private static String decode(String s) {
// decode it
        char k[] = s.toCharArray();
        int size = k.length;
        for (int i = 0; i < size; i++) {
            int key = 87;
            switch (i % 5) {

                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 91;
                    break;

            }
            k[i] ^= key;
        }
        return new String(k);
    }

    /**
     * Gets the fragment length of the Header object
     *
     * @return fragment length
     */

    int getFragLength() {
        return fragLength;
    }

    /**
     * Gets the authentication length
     * @return authentication length
     */
    int getAuthLength() {
        return authLength;
    }

    int getPacketType() {
        return this.packetType;
    }

}

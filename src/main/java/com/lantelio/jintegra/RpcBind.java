/*
 * Builds and parses bind packets. Outgoing ones take call, context and association ids from a
 * ClientConnectionHandler, then write one presentation context and an optional authentication
 * trailer. Incoming ones are checked for packet type, and readBindBody decodes them into the
 * fields behind the getters. Each nested part is bracketed by begin/end calls on the writer or
 * reader, and these must stay balanced. authLength comes either from the parsed header or from
 * measuring the bytes writeAuth produced; subclasses change the packet type through writeHeader
 * and the trailer through writeAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBind implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D, RpcBindContext {

    /**
     * Fragment sizes this side advertises when writing. Sizes read from a peer go into
     * xmitFragSize and recvFragSize instead.
     */
    private static final int maxXmitFrag = 5840;
    private static final int maxRecvFrag = 5840;

    /**
     * Written by writeBind as the first byte of the authentication trailer.
     */
    static final int authType = 10;

    private static final Uuid ndrSyntaxId = ComConstants.standIn(35);

    private static final int ndrVersion = 2;

    private Uuid interfaceId;
    private int interfaceVersion;
    private long assocGroupId;
    private long callId;

    /**
     * Zero means no trailer. readBindBody parses a trailer only when the header's length is
     * non-zero, and writeAuth replaces the value with the measured trailer size.
     */
    int authLength = 0;

    private long authContextId;
    private int contextId;
    private AuthBase auth;

    Uuid transferSyntaxId;
    int transferSyntaxVersion;
    int xmitFragSize;
    int recvFragSize;
    long flags;
    /**
     * readBindBody fills only the first 7 bytes, so the eighth stays zero.
     */
    byte[] signature = new byte[8];

    public Uuid getTransferSyntaxId() {
        return transferSyntaxId;
    }

    public int getTransferSyntaxVersion() {
        return transferSyntaxVersion;
    }

    public long getFlags() {
        return flags;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    public int getXmitFragSize() {
        return xmitFragSize;
    }

    public int getRecvFragSize() {
        return recvFragSize;
    }

    Uuid getInterfaceId() {
        return interfaceId;
    }

    int getInterfaceVersion() {
        return interfaceVersion;
    }

    public long getAuthContextId() {
        return authContextId;
    }

    public long getCallId() {
        return callId;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * When the header's packet type differs from the looked-up bind type code, this logs the type
     * and then throws a RuntimeException rather than returning.
     */
    RpcHeader readHeader(PacketReader _r) throws IOException {
        RpcHeader h = new RpcHeader(_r);
        if (h.getPacketType()
                != ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3)) {
            Log.log(Messages.translate(
                    Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(h.getPacketType())));
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(h.getPacketType())));
        }
        return h;
    }

    /**
     * Reads fields in wire order. The four end calls after the first context close, innermost
     * first, the scopes opened for the syntax, the interface, the item and the context list.
     */
    void readBindBody(PacketReader _r, RpcHeader h) throws IOException {
        // callId and authLength are taken from the already parsed header, not from the body.
        callId = h.getCallId();
        authLength = h.getAuthLength();
        xmitFragSize = _r.readUnsignedShort(decryptString(""), decryptString(""));
        recvFragSize = _r.readUnsignedShort(decryptString(""), decryptString(""));
        assocGroupId = _r.readUint32(decryptString(""), decryptString(""));
        _r.begin(decryptString(""));
        // Number of context items. Only the first is stored in fields and the rest are just
        // validated, so with nctx of 0 or 1 the loop below never runs.
        int nctx = _r.readUnsignedByte(decryptString(""), decryptString(""));
        _r.readUnsignedByte(decryptString(""), decryptString(""));
        _r.readUnsignedShort(decryptString(""), decryptString(""));

        _r.begin(decryptString(""));
        contextId = _r.readUnsignedShort(decryptString(""), decryptString(""));
        // A result byte other than 1 in the first item aborts the parse with a RuntimeException
        // after logging.
        if (_r.readUnsignedByte(decryptString(""), decryptString("")) != 1) {
            Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(Messages.RPC_BIND_ERROR);
        }
        _r.readUnsignedByte(decryptString(""), decryptString(""));
        _r.begin(decryptString(""));
        interfaceId = _r.readUuid(decryptString(""), decryptString(""));
        // The narrowing cast keeps the low 32 bits, so a value above Integer.MAX_VALUE becomes
        // negative.
        interfaceVersion = (int) _r.readUint32(decryptString(""), decryptString(""));
        _r.begin(decryptString(""));
        transferSyntaxId = _r.readUuid(decryptString(""), decryptString(""));
        transferSyntaxVersion = (int) _r.readUint32(decryptString(""), decryptString(""));
        _r.end();
        _r.end();
        _r.end();
        _r.end();

        // Any further context items must also carry a result of 1.
        for (int i = 1; i < nctx; ++i) {
            _r.begin(decryptString(""));
            _r.readUnsignedShort(decryptString(""), decryptString(""));
            int restype = _r.readUnsignedByte(decryptString(""), decryptString(""));
            if (restype != 1) {
                Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
                throw new RuntimeException(Messages.RPC_BIND_ERROR);
            }
            _r.readUnsignedByte(decryptString(""), decryptString(""));
            _r.begin(decryptString(""));
            _r.readUuid(decryptString(""), decryptString(""));
            _r.readUint32(decryptString(""), decryptString(""));
            _r.begin(decryptString(""));
            _r.readUuid(decryptString(""), decryptString(""));
            _r.readUint32(decryptString(""), decryptString(""));
            _r.end();
            _r.end();
            _r.end();
            _r.end();
        }

        // Trailer layout: four single bytes, a 32-bit context id, 7 signature bytes, padding to 4,
        // an ignored 32-bit value, and then a flags word.
        if (authLength != 0) {
            _r.begin(decryptString(""));
            _r.readUnsignedByte(decryptString(""), decryptString(""));
            _r.readUnsignedByte(decryptString(""), decryptString(""));
            _r.readUnsignedByte(decryptString(""), decryptString(""));
            _r.readUnsignedByte(decryptString(""), decryptString(""));
            authContextId = _r.readUint32(decryptString(""), decryptString(""));
            _r.readFully(signature, 0, 7, decryptString(""));

            // Padding to a 4-byte boundary, so the following 32-bit reads start aligned wherever
            // the 7 signature bytes ended.
            _r.alignTo(4);
            _r.readUint32(decryptString(""), decryptString(""));
            flags = _r.readUint32(decryptString(""), decryptString(""));

            // Bit 0x02000000 is noted and then cleared from the stored flags, so getFlags never
            // reports it. Its only other effect is the 8-byte skip below.
            boolean b25 = (flags & 0x02000000L) != 0;
            if (b25) {
                flags &= ~0x02000000L;
            }
            // Lengths of the optional strings, skipped below.
            int wsDomain = 0;
            // Each optional field header holds a 16-bit length, a second 16-bit value and a 32-bit
            // value, and only the length is kept. For example, flags 0x3000 read both headers, and
            // lengths 10 and 6 then make the skips below consume 16 bytes after any 8-byte skip.
            if ((flags & 0x1000L) != 0) {
                wsDomain = _r.readUnsignedShort(decryptString(""), decryptString(""));
                _r.readUnsignedShort(decryptString(""), decryptString(""));
                _r.readUint32(decryptString(""), decryptString(""));
            }
            int wsName = 0;
            if ((flags & 0x2000L) != 0) {
                wsName = _r.readUnsignedShort(decryptString(""), decryptString(""));
                _r.readUnsignedShort(decryptString(""), decryptString(""));
                _r.readUint32(decryptString(""), decryptString(""));
            }
            if (b25) {
                _r.skipBytes(8);
            }
            // Name bytes are skipped before domain bytes, the reverse of the order in which their
            // headers were read.
            _r.skipBytes(wsName);
            _r.skipBytes(wsDomain);
            _r.end();
        }

    }

    /**
     * Leaves every field at its default until readBindBody fills it. RpcAlterContext's parsing
     * constructor relies on this implicitly.
     */
    RpcBind() {
    }

    /**
     * Parses a complete packet from its header onward, inside one begin/end scope named by
     * getTypeName.
     */
    RpcBind(PacketReader _r) throws IOException {
        _r.begin(getTypeName());
        RpcHeader h = readHeader(_r);

        if (h.getPacketType()
                != ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3)) {
            Log.log(Messages.translate(
                    Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(h.getPacketType())));
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(h.getPacketType())));
        }

        readBindBody(_r, h);

        _r.end();
    }

    /**
     * The ids are primitives copied from the handler at construction, so later changes on the
     * handler don't affect this packet.
     */
    RpcBind(Uuid interfaceId, int interfaceVersion, ClientConnectionHandler ph, AuthBase auth) {
        this.interfaceId = interfaceId;
        this.interfaceVersion = interfaceVersion;

        callId = ph.getCallId();
        authContextId = ph.getAuthContextId();
        contextId = ph.getContextId(interfaceId);
        assocGroupId = ph.getAssocGroupId();
        this.auth = auth;
    }

    public final int getAuthLength() {
        return authLength;
    }

    /**
     * The packet type and the second header value come from IRpcCommonHeader lookups on this
     * instance, and RpcAlterContext overrides only the first of them.
     */
    void writeHeader(PacketWriter _w, long callId) throws IOException {
        new RpcHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3), ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(26), callId).writeTo(_w);
    }

    String getTypeName() {
        return decryptString("");
    }

    final void writeBind(PacketWriter _w) throws IOException {
        _w.begin(getTypeName());
        writeHeader(_w, callId);

        _w.writeShort(maxXmitFrag, decryptString(""), decryptString(""));
        _w.writeShort(maxRecvFrag, decryptString(""), decryptString(""));
        _w.writeUint32(assocGroupId, decryptString(""), decryptString(""));
        _w.begin(decryptString(""));
        // Start of pContext elements.  Just a single one.
        _w.writeByte(1, decryptString(""), decryptString(""));
        _w.writeByte(0, decryptString(""), decryptString(""));
        _w.writeShort(0, decryptString(""), decryptString(""));
        _w.begin(decryptString(""));
        // contextId was looked up from the handler by interfaceId, so each interface gets the id
        // the handler assigns to it.
        _w.writeShort(contextId, decryptString(""), decryptString(""));
        _w.writeByte(1, decryptString(""), decryptString(""));
        _w.writeByte(0, decryptString(""), decryptString(""));
        _w.begin(decryptString(""));
        _w.writeUuid(interfaceId, decryptString(""));
        _w.writeUint32(interfaceVersion, decryptString(""), decryptString(""));
        _w.begin(decryptString(""));
        _w.writeUuid(ndrSyntaxId, decryptString(""));
        _w.writeUint32(ndrVersion, decryptString(""), decryptString(""));

        _w.end();
        _w.end();
        _w.end();
        _w.end();

        // Only a real AuthBase gets a trailer. With null or NullAuth, authLength keeps its
        // previous value, which is 0 on a fresh instance.
        if (auth != null && !(auth instanceof NullAuth)) {
            _w.begin(decryptString(""));
            _w.writeByte(authType, decryptString(""), decryptString(""));   // auth type
            _w.writeByte(2, decryptString(""), decryptString(""));          // auth_level
            _w.writeByte(0, decryptString(""), decryptString(""));          // auth_pad_length
            _w.writeByte(0, decryptString(""), decryptString(""));          // auth_reserved
            _w.writeUint32(authContextId, decryptString(""), decryptString(""));    // auth_context_id

            // Runs after the eight trailer header bytes, so authLength excludes them and counts
            // only the token.
            writeAuth(_w);

            _w.end();
        }
        _w.end();
    }

    void writeAuth(PacketWriter _w) throws IOException {
        // Measures the token as a difference in writer position. For example, position 120 before
        // and 180 after gives authLength 60.
        int spos = _w.getPosition();
        auth.writeTo(_w);
        authLength = _w.getPosition() - spos;
    }

    /**
     * XORs each character with a five-entry key cycled by index. Applying it twice gives back the
     * input.
     */
    private static String decryptString(String str) {
        char[] buf = str.toCharArray();
        int encTypes[] = { 124, 84, 36, 20, 55 };

        int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= encTypes[i % encTypes.length];
        }

        return new String(buf);
    }
}

/*
 * Builds an RPC bind-style request and parses the matching reply using PacketWriter and
 * PacketReader. One constructor copies the fragment sizes, call ID, auth context, flags and
 * signature from an RpcBindContext. writeTo then emits the header, the fragment sizes, the
 * association group, the host name and one context entry. When authLength is non-zero it also
 * writes an auth trailer, and the measured size of that trailer replaces authLength. The other
 * constructor reads a reply body whose RpcHeader the caller has already parsed, checks its result
 * and acceptance fields, and passes any trailer to readTrailer and the overridable readPayload.
 * Every begin in both paths is closed by a matching end.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

// Handles the RPC bind request and the reading of its response
class RpcBindRequest implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    /**
     * Placeholder given to authLength when the context reports any auth data; writeTo overwrites
     * it with the measured trailer size.
     */
    private static final int DEFAULT_AUTH_LEVEL = 40;
    /**
     * Read once when the class loads; when it is null, writeTo skips NTLMAuthenticate and writes
     * an empty response.
     */
    private static String ntlmCredentials = PlatformFlags.getNtlmCredentials();

    // Maximum transmit fragment size
    int maxXmitFrag;
    // Maximum receive fragment size
    int maxRecvFrag;
    // Association group
    long assocGroup;
    private Uuid transferSyntaxId;
    private int transferSyntaxVersion;

    // Call ID of the request
    long callId;
    // Authentication token
    byte[] authToken;
    // Authentication length
    int authLength;
    boolean authenticated = false;
    // Negotiation flags
    long negotiateFlags;
    // NTLM authentication response
    String ntlmResponse;
    // NTLM authentication object
    NTLMAuthenticate ntlmAuth;
    // Authentication context of the request
    long authContextId;
    String hostName;
    byte[] signature;
    /**
     * Shared SecureRandom, used for the 8-byte token when no NTLM token exists.
     */
    static Random random = new SecureRandom();

    // Create a new RPC bind request with the given parameters
    RpcBindRequest(RpcBindContext ctx, long assocGroup, String hostName) {
        this.transferSyntaxId = ctx.getTransferSyntaxId(); // Transfer syntax
        this.transferSyntaxVersion = ctx.getTransferSyntaxVersion(); // Transfer syntax version
        this.maxXmitFrag = ctx.getXmitFragSize(); // Max transmit fragment
        this.maxRecvFrag = ctx.getRecvFragSize(); // Max receive fragment
        this.callId = ctx.getCallId(); // Call ID
        this.assocGroup = assocGroup; // Association group
        this.hostName = hostName; // Host name
        this.authContextId = ctx.getAuthContextId(); // Authentication context
        this.negotiateFlags = ctx.getFlags(); // Negotiation flags
        this.signature = ctx.getSignature();
        // Any non-zero auth length in the context turns on the auth trailer in writeTo; zero
        // leaves authLength at 0, and then no trailer is written.
        if (ctx.getAuthLength() != 0) {
            this.authLength = DEFAULT_AUTH_LEVEL;
        }
    }

    // Get the authentication length
    final int getAuthLength() {
        return authLength;
    }

    // Check if authenticated
    boolean isAuthenticated() {
        return authenticated;
    }

    // Get association group
    long getAssocGroup() {
        return assocGroup;
    }

    // Get call ID
    long getCallId() {
        return callId;
    }

    // Get maximum transmit fragment size
    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    // Get PDU name
    String getPduName() {
        return decode("");
    }

    // Get packet type from the RPC header
    int getPacketType() {
        return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(4);
    }

    /**
     * The order of writes here defines the wire layout; the reading constructor parses the
     * corresponding reply fields in the same nested order.
     */
    void writeTo(PacketWriter out) throws IOException {
        out.begin(getPduName());
        IRpcCommonHeader InstanciatedObject = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        // Write RPC header
        RpcHeader header = new RpcHeader(getPacketType(), InstanciatedObject.getValue(26), callId);
        header.writeTo(out);

        // Write max transmit and receive fragment sizes
        out.writeShort(maxXmitFrag, decode(""), decode(""));
        out.writeShort(maxRecvFrag, decode(""), decode(""));
        out.writeUint32(assocGroup, decode(""), decode(""));
        out.begin(decode(""));
        // The host name goes out as a 16-bit length followed by the string itself.
        out.writeShort(hostName.length(), decode(""), decode(""));
        out.writeString(hostName, decode(""));
        out.end();

        // Alignment is switched on before the context list, so it starts on a 4-byte boundary;
        // align(4) pads as needed.
        out.setAligned(true);
        out.align(4);
        out.begin(decode(""));
        // Writes the value 1 and then zero fields ahead of the nested entry; on the reply side the
        // matching byte must be 1 or reading throws.
        out.writeByte(1, decode(""), decode(""));
        out.writeByte(0, decode(""), decode(""));

        out.writeShort(0, decode(""), decode(""));
        out.begin(decode(""));
        // Two zero shorts; in a reply the first of these must be 0, otherwise the reading
        // constructor rejects it.
        out.writeShort(0, decode(""), decode(""));
        out.writeShort(0, decode(""), decode(""));
        out.begin(decode(""));
        out.writeUuid(transferSyntaxId, decode(""));
        out.writeUint32(transferSyntaxVersion, decode(""), decode(""));
        out.end();
        out.end();
        out.end();

        // The bit with value 4 in the negotiate flags selects the NTLM block below.
        boolean ntlmAuthenticated = (negotiateFlags & 4L) != 0L;
        if (this.authLength != 0) {
            // Write authentication header
            try {
                // Reset first so that ntlmResponse.length() below is 0 when credentials are null
                // or NTLMAuthenticate throws; a failure is only logged, and the packet is still
                // written.
                this.ntlmResponse = "";
                if (ntlmCredentials != null) {
                    this.ntlmAuth = new NTLMAuthenticate(ntlmCredentials);
                    this.authToken = ntlmAuth.getToken();
                    this.ntlmResponse = ntlmAuth.getResponse();
                }
            } catch (Exception e) {
                // Log exception if authentication initialization fails
                Log.log(Messages.translate(Messages.INITIALIZING_AUTH_EXCEPTION, e));
            }

            out.begin(decode(""));
            // Four single-byte fields and then the 32-bit auth context ID form the fixed start of
            // the trailer.
            out.writeByte(10, decode(""), decode(""));
            out.writeByte(2, decode(""), decode(""));
            out.writeByte(0, decode(""), decode(""));
            out.writeByte(0, decode(""), decode(""));
            out.writeUint32(authContextId, decode(""), decode(""));

            // Position before the signature; the length computed at the end counts from here, so
            // it excludes the four bytes and the context ID written above.
            int size1 = out.getPosition();
            out.writeRaw(signature, 0, signature.length, decode(""));

            out.align(4);
            out.writeUint32(2L, decode(""), decode(""));
            if (ntlmAuthenticated) {
                // Write NTLM response length
                out.writeShort(ntlmResponse.length(), decode(""), decode(""));
                out.writeShort(ntlmResponse.length(), decode(""), decode(""));
                out.writeUint32(48L, decode(""), decode(""));
                // Sets bit 0x10000 and clears bit 1, so flags 0x5, for example, become 0x10004.
                out.writeUint32((negotiateFlags | 0x10000L) & ~1L, decode(""), decode(""));
            }
            // Runs when the NTLM bit is clear, and also after the NTLM block when
            // Dispatch.legacyFlag is set, so both blocks can appear.
            if (!ntlmAuthenticated || Dispatch.legacyFlag) {
                // Write default values for length and flags
                out.writeShort(0, decode(""), decode(""));
                out.writeShort(0, decode(""), decode(""));
                out.writeUint32(40L, decode(""), decode(""));
                out.writeUint32(negotiateFlags, decode(""), decode(""));
            }

            // Set auth token or generate one if not provided
            if (authToken == null) {
                authToken = new byte[8];
                random.nextBytes(authToken); // Use a random token
            }
            out.writeRaw(authToken, 0, 8, decode(""));
            authToken = new byte[8];
            out.writeRaw(authToken, 0, 8, decode(""));
            if (ntlmAuthenticated) {
                out.writeUint32(0L, decode(""), decode(""));
                out.writeUint32(new StringBuffer().append(ntlmResponse.length()).append("").toString().charAt(0), decode(""), decode(""));
                out.writeString(ntlmResponse, decode(""));
            }

            out.end();

            // Replaces the placeholder with the real trailer size; for example, starting at
            // position 100 and ending at 160 gives 60, which getAuthLength then reports.
            this.authLength = out.getPosition() - size1;
        }
        out.end();
    }

    // Constructor for creating an instance from input stream data
    RpcBindRequest(PacketReader in, RpcHeader head, AuthBase authProvider) throws IOException {
        in.begin(getPduName());
        this.maxXmitFrag = in.readShort(decode(""), decode(""));
        this.maxRecvFrag = in.readShort(decode(""), decode(""));
        this.assocGroup = in.readInt(decode(""), decode(""));
        in.begin(decode(""));
        int len3 = in.readShort(decode(""), decode(""));
        in.readFixedString(len3, decode(""));
        in.end();

        // Mirrors the 4-byte alignment that writeTo applies before the context list.
        in.alignTo(4);
        in.begin(decode(""));
        int result = in.readByte(decode(""), decode(""));
        in.readByte(decode(""), decode(""));
        in.readShort(decode(""), decode(""));
        // Any value other than 1 aborts parsing with a RuntimeException before the nested entry is
        // read.
        if (result != 1) {
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT, Integer.toString(result)));
        }

        in.begin(decode(""));
        int acceptance = in.readShort(decode(""), decode(""));
        int reason = in.readShort(decode(""), decode(""));
        // A non-zero acceptance value is logged with its reason and then thrown, so the caller
        // gets no partly built object.
        if (acceptance != 0) {
            Log.log(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance, reason));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance, reason));
        }

        in.begin(decode(""));
        // The syntax UUID and version in the reply are read only to advance the stream; the values
        // are discarded.
        in.readUuid(decode(""), decode(""));
        in.readInt(decode(""), decode(""));
        in.end();

        in.end();

        in.end();

        // A trailer is parsed only when the already parsed header carries a non-zero auth length;
        // otherwise authProvider is never used.
        if (head.getAuthLength() != 0) {
            readTrailer(in, authProvider);
        }

        in.end();
    }

    // Read the message trailer from the input stream
    void readTrailer(PacketReader in, AuthBase authProvider) throws IOException {
        // Skips four single-byte fields, keeps the context ID, and lets readPayload consume the
        // rest.
        in.begin(decode(""));
        in.readByte(decode(""), decode(""));
        in.readByte(decode(""), decode(""));
        in.readByte(decode(""), decode(""));
        in.readByte(decode(""), decode(""));
        this.authContextId = in.readInt(decode(""), decode(""));
        readPayload(in, authProvider);
        in.end();
    }

    // Hand the rest of the trailer to the authentication provider
    void readPayload(PacketReader in, AuthBase authProvider) throws IOException {
        authProvider.read(in);
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, with index 4 keeping the
     * default; applying it twice returns the input.
     */
    private static String decode(String s) {
// decode it
        char k[] = s.toCharArray();
        int size = k.length;
        for (int i = 0; i < size; i++) {
            int key = 80;
            switch (i % 5) {

                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 2;
                    break;

            }
            k[i] ^= key;
        }
        return new String(k);
    }
}

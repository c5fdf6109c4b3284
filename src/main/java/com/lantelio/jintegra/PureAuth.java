package com.lantelio.jintegra;

import org.bouncycastle.crypto.digests.MD4Digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM authentication written in Java (MS-NLMP): NEGOTIATE in the bind,
 * CHALLENGE from the bind_ack, AUTHENTICATE with an NTLMv2 response in the auth3.
 */
final class PureAuth extends AuthBase {

    // NEGOTIATE_UNICODE | REQUEST_TARGET | NEGOTIATE_NTLM | ALWAYS_SIGN | EXTENDED_SESSIONSECURITY
    private static final long FLAGS = 0x00000001L | 0x00000004L | 0x00000200L | 0x00008000L | 0x00080000L;

    /**
     * Stand-in for the NTLMSSP signature, a hidden string here: this library's
     * server echoes it and reads the messages by position.
     */
    static final byte[] SIGNATURE = new byte[8];

    private static final SecureRandom random = new SecureRandom();

    private final AuthInfo authInfo;
    private byte[] serverChallenge = new byte[8];
    private byte[] targetInfo = new byte[0];
    private long serverFlags;

    PureAuth(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    AuthInfo getAuthInfo() {
        return authInfo;
    }

    void release() {
    }

    /**
     * NEGOTIATE: signature, type 1, flags, empty domain and workstation fields.
     */
    void writeTo(PacketWriter w) throws IOException {
        w.writeRaw(SIGNATURE, 0, 8, null);
        w.writeUint32(1, null, null);
        w.writeUint32(FLAGS, null, null);
        // Two empty 8-byte fields, one for the domain and one for the workstation.
        w.writeRaw(new byte[16], 0, 16, null);
    }

    /**
     * CHALLENGE: the rest of the PDU, read by the offsets in it.
     */
    void readFrom(PacketReader r) throws IOException {
        // A message shorter than 32 bytes fails at the fixed offsets below.
        byte[] m = new byte[r.available()];
        r.readFully(m, null);
        serverFlags = PacketReader.unpackUint32(true, m, 20);
        System.arraycopy(m, 24, serverChallenge, 0, 8);
        int targetNameOffset = (int) PacketReader.unpackUint32(true, m, 16);
        // A target name offset of 48 or more means the header has room for the target info field
        // at bytes 40 to 47.
        if (targetNameOffset >= 48 && m.length >= 48) {
            int length = (m[40] & 0xff) | (m[41] & 0xff) << 8;
            int offset = (int) PacketReader.unpackUint32(true, m, 44);
            // If the field points past the message, targetInfo stays empty.
            if (offset + length <= m.length) {
                targetInfo = new byte[length];
                System.arraycopy(m, offset, targetInfo, 0, length);
            }
        }
    }

    /**
     * AUTHENTICATE: the fields, then domain, user, workstation, LM and NT
     * responses in the payload.
     */
    void writeAuthData(PacketWriter w) throws IOException {
        byte[] domain = unicode(authInfo.getDomain());
        byte[] user = unicode(authInfo.getUser());
        byte[] workstation = new byte[0];
        byte[] clientChallenge = new byte[8];
        random.nextBytes(clientChallenge);
        byte[] key = ntowfv2(authInfo.getPassword(), authInfo.getUser(), authInfo.getDomain());

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write(new byte[] {1, 1, 0, 0, 0, 0, 0, 0});
        // Milliseconds since 1970 become 100-ns ticks since 1601; for example, time 0 gives
        // 116444736000000000.
        long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
        for (int i = 0; i < 8; i++) {
            blob.write((int) (time >>> (8 * i)));
        }
        blob.write(clientChallenge);
        blob.write(new byte[4]);
        blob.write(targetInfo);
        blob.write(new byte[4]);
        byte[] temp = blob.toByteArray();
        // The NT response is the HMAC of the server challenge plus the blob, followed by the blob
        // itself.
        byte[] nt = concat(hmacMd5(key, concat(serverChallenge, temp)), temp);
        // The LM response is 16 HMAC bytes followed by the 8-byte client challenge, 24 bytes in
        // all.
        byte[] lm = concat(hmacMd5(key, concat(serverChallenge, clientChallenge)), clientChallenge);

        byte[][] payload = {domain, user, workstation, lm, nt};
        int[] order = {3, 4, 0, 1, 2}; // the fields' order: LM, NT, domain, user, workstation
        int[] offsets = new int[payload.length];
        // 64 is the fixed header: 8 signature, 4 type, six 8-byte fields and 4 flags.
        int offset = 64;
        for (int i = 0; i < payload.length; i++) {
            offsets[i] = offset;
            offset += payload[i].length;
        }
        w.writeRaw(SIGNATURE, 0, 8, null);
        w.writeUint32(3, null, null);
        for (int k = 0; k < order.length; k++) {
            writeField(w, payload[order[k]].length, offsets[order[k]]);
        }
        // The session key field is empty and points at the end of the payload.
        writeField(w, 0, offset);
        // & binds before |, so this is (FLAGS & serverFlags) | 1, and the Unicode bit is always
        // set.
        w.writeUint32(FLAGS & serverFlags | 1, null, null);
        for (int i = 0; i < payload.length; i++) {
            w.writeRaw(payload[i], 0, payload[i].length, null);
        }
    }

    private static void writeField(PacketWriter w, int length, int offset) throws IOException {
        // The length is written twice, as length and maximum length.
        w.writeShort(length, null, null);
        w.writeShort(length, null, null);
        w.writeUint32(offset, null, null);
    }

    static byte[] unicode(String s) throws IOException {
        // null gives an empty array, so a missing domain or user adds no bytes.
        return s == null ? new byte[0] : s.getBytes("UTF-16LE");
    }

    /**
     * NTOWFv2: HMAC-MD5 keyed with the MD4 of the password, over the upper-case
     * user name and the domain.
     */
    static byte[] ntowfv2(String password, String user, String domain) throws IOException {
        byte[] p = unicode(password);
        MD4Digest md4 = new MD4Digest();
        md4.update(p, 0, p.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        // Only the user name is upper-cased; the domain is used as given.
        return hmacMd5(hash, concat(unicode(user == null ? null : user.toUpperCase()), unicode(domain)));
    }

    static byte[] hmacMd5(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}

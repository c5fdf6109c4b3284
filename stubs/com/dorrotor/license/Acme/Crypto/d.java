/*
 * Stand-in for the DES cipher (DesCipher) of ACME Labs' Acme.Crypto package,
 * which no registry serves: single DES blocks in ECB mode, done by the JDK.
 * Only the members the licence package calls.
 */
package com.dorrotor.license.Acme.Crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class d {

    private final SecretKeySpec key;

    /** The key: the text's characters folded by XOR into 8 bytes. */
    public d(String keyText) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < keyText.length(); i++) {
            bytes[i % 8] ^= (byte) keyText.charAt(i);
        }
        key = new SecretKeySpec(bytes, "DES");
    }

    /** Encrypts the 8-byte block at in[inOff] into out[outOff]. */
    public void a(byte[] in, int inOff, byte[] out, int outOff) {
        block(Cipher.ENCRYPT_MODE, in, inOff, out, outOff);
    }

    /** Decrypts the 8-byte block at in[inOff] into out[outOff]. */
    public void b(byte[] in, int inOff, byte[] out, int outOff) {
        block(Cipher.DECRYPT_MODE, in, inOff, out, outOff);
    }

    private void block(int mode, byte[] in, int inOff, byte[] out, int outOff) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, key);
            cipher.doFinal(in, inOff, 8, out, outOff);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}

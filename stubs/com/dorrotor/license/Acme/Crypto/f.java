/*
 * Stand-in for the RC4 cipher (Rc4Cipher) of ACME Labs' Acme.Crypto package,
 * which no registry serves. The JDK's ARCFOUR refuses a 256-byte key, so the
 * cipher is written out. Only the members the licence package calls.
 */
package com.dorrotor.license.Acme.Crypto;

public class f {

    private final int[] state = new int[256];
    private int x;
    private int y;

    /** The key: the text's characters folded by XOR into 256 bytes. */
    public f(String keyText) {
        int[] key = new int[256];
        for (int i = 0; i < keyText.length(); i++) {
            key[i % 256] ^= keyText.charAt(i) & 0xff;
        }
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + key[i]) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
    }

    /** Encrypts len bytes. */
    public void c(byte[] in, int inOff, byte[] out, int outOff, int len) {
        for (int k = 0; k < len; k++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[outOff + k] = (byte) (in[inOff + k] ^ state[(state[x] + state[y]) & 0xff]);
        }
    }

    /** Decrypts len bytes: the same stream. */
    public void d(byte[] in, int inOff, byte[] out, int outOff, int len) {
        c(in, inOff, out, outOff, len);
    }
}

/*
 * Stand-in for the hash base class (Hash) of ACME Labs' Acme.Crypto package,
 * which no registry serves; the digest itself is the JDK's. Only the members
 * the licence package calls.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class g {

    private final MessageDigest digest;
    private byte[] result;

    protected g(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Adds each character, high byte first. */
    public void d(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            digest.update((byte) (c >> 8));
            digest.update((byte) c);
        }
    }

    /** Adds len bytes. */
    public void d(byte[] bytes, int off, int len) {
        digest.update(bytes, off, len);
    }

    /** The digest of all that was added; the same on every call. */
    public byte[] d() {
        if (result == null) {
            result = digest.digest();
        }
        return result;
    }

    /** The digest as hex between brackets. */
    public String toString() {
        return a.c(d());
    }
}

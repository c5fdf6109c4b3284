/*
 * Wraps an MD5 MessageDigest: init must run before update, which adds the first len bytes, and
 * digest returns the 16 bytes and resets it for reuse.
 */
package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A 16-byte digest of the bytes given.
 */
class DigestBuilder {

    private MessageDigest digest;

    void init() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    void update(byte[] data, int len) {
        digest.update(data, 0, len);
    }

    byte[] digest() {
        return digest.digest();
    }
}

/*
 * Stand-in for the byte-block helpers (CryptoUtils) of ACME Labs' Acme.Crypto
 * package, which no registry serves, under the names the licence package calls.
 * Only the members it calls.
 */
package com.dorrotor.license.Acme.Crypto;

public final class a {

    private a() {
    }

    /** Zeroes a block. */
    public static void a(byte[] block) {
        for (int i = 0; i < block.length; i++) {
            block[i] = 0;
        }
    }

    /** Copies all of src to the start of dst. */
    public static void a(byte[] src, byte[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    /** The bytes as lower-case hex between brackets. */
    public static String c(byte[] bytes) {
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < bytes.length; i++) {
            b.append(Integer.toHexString(0x100 | bytes[i] & 0xff).substring(1));
        }
        return b.append(']').toString();
    }

    /** Hex digits to bytes. */
    public static byte[] a(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The text between the brackets that {@link #c(byte[])} puts around hex. */
    public static String b(String text) {
        return text.substring(text.indexOf('[') + 1, text.lastIndexOf(']'));
    }

    /** The bytes as a String, without the zero padding of the last block. */
    public static String e(byte[] bytes) {
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length);
    }
}

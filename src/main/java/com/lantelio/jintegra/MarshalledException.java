/*
 * An IOException that carries a numeric RPC status and serializes it as a fixed fault body. The
 * body holds a zero 32-bit word, a short, two bytes, the status and a trailing zero word. The
 * constructor that takes a PacketReader reads the same layout in the same order and keeps only the
 * status, so writer and reader must change together.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IOException carrying an RPC status code, which can be written to or
 * read from a fault body.
 */
final class MarshalledException extends IOException
{
    private long errorCode;

    long getErrorCode()
    {
        return errorCode;
    }

    MarshalledException(long errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * Every field except errorCode is written as zero, and the field order must match the order
     * the reading constructor expects.
     */
    void writeTo(PacketWriter out) throws IOException
    {
        out.begin(decodeString(""));
        out.writeUint32(0L, decodeString(""), decodeString(""));
        out.writeShort(0, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeUint32(errorCode, decodeString(""), decodeString(""));
        out.writeUint32(0L, decodeString(""), decodeString(""));
        out.end();
    }

    /**
     * The first four fields are read only to advance past them; only the fifth, the status word,
     * is kept.
     */
    MarshalledException(PacketReader in) throws IOException
    {
        in.begin(decodeString(""));
        in.readUint32(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        errorCode = in.readUint32(decodeString(""), decodeString(""));
        in.end();
    }

    /**
     * Uses the same position-modulo-5 XOR scheme, with this class's own five values.
     */
    private static String decodeString(String encoded)
    {
        char[] s = encoded.toCharArray();

        for (int i = 0; i < s.length; i++) {
            int p;
            switch (i % 5)
            {
                case 0:
                    p = 19;
                    break;
                case 1:
                    p = 102;
                    break;
                case 2:
                    p = 68;
                    break;
                case 3:
                    p = 76;
                    break;
                default:
                    p = 127;
                    break;
            }
            s[i] = (char)(s[i] ^ p);
        }
        return new String(s);
    }
}

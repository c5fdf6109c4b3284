package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads various types from a DCOM (NDR) packet.
 */
final class PacketReader extends NDRStream {

    String getName() {
        return name;
    }

    /**
     * Creates a new PacketReader over the given bytes, using the byte order of
     * this reader and sharing its state.
     */
    PacketReader createOverBytes(byte[] data) {
        InputStream is = new ByteArrayInputStream(data);
        PacketReader dr = new PacketReader(littleEndian, is, NDRStream.defaultLogStream);
        dr.sharedState = sharedState;
        return dr;
    }

    /**
     * The basic input stream.
     */
    private InputStream input;

    /**
     * Name of this reader, returned by {@link #getName()}.
     */
    String name;

    /**
     * Constructor.
     * Creates a new PacketReader instance. The object is used in methods which read
     * input from various DCOM data types from the backing stream. This class contains
     * the ability to perform reads according to the in-packet endianness.
     * @param littleEndian The byte order of the packet (little endian == true).
     * @param is The backing input stream.
     * @param ps The PrintStream which is used for logging a representation of the data.
     */
    PacketReader(boolean littleEndian, InputStream is, PrintStream ps) {
        super(littleEndian, ps);
        this.input = is;
        this.littleEndian = littleEndian;
    }

    /**
     * Constructor.
     * Creates a new PacketReader instance. The object is used in methods which read
     * input from various DCOM data types from the backing stream. This class contains
     * the ability to perform reads according to the in-packet endianness.
     * @param littleEndian The byte order of the packet (little endian == true).
     * @param is The backing input stream.
     * @param ps The PrintStream which is used for logging a representation of the data.
     * @param name The name of this reader.
     */
    PacketReader(boolean littleEndian, InputStream is, PrintStream ps, String name) {
        super(littleEndian, ps);
        this.input = is;
        this.littleEndian = littleEndian;
        this.name = name;
    }

    final int available() throws IOException {
        return input.available();
    }

    /**
     * Reads and discards padding bytes so that the number of bytes read so far
     * becomes a multiple of align.
     */
    final void alignTo(int align) throws IOException {
        int remainder = position % align;
        if (remainder != 0) {
            int amountToSkip = align - remainder;
            if (amountToSkip != 0) {
                byte[] padding = new byte[amountToSkip];
                readFully(padding, decodeString(""));
            }
        }
    }

    /**
     * Aligns to 4 bytes if alignment is enabled, reads a UUID from the stream
     * and logs it if logging is enabled.
     * @return The UUID object.
     */
    Uuid readUuid(String v1, String v2) throws IOException {
        if (autoAlign) {
            alignTo(4);
        }
        Uuid value = new Uuid(this);
        if (logging) {
            logValue(v1, v2, value.toString());
        }
        return value;
    }

    BigDecimal readDecimal(String v) throws IOException {
        begin(decodeString("") + v);
        if (autoAlign) {
            alignTo(8);
        }
        short wReserved = readShort(decodeString(""), decodeString(""));
        int bScale = readByte(decodeString(""), decodeString(""));
        int bSign = readByte(decodeString(""), decodeString(""));
        long Hi32 = readUint32(decodeString(""), decodeString(""));
        long Lo64 = readAlignedLong(decodeString(""), decodeString(""));
        Log.log(3, decodeString("") + wReserved);
        Log.log(3, decodeString("") + bScale);
        Log.log(3, decodeString("") + bSign);
        Log.log(3, decodeString("") + Hi32);
        Log.log(3, decodeString("") + Lo64);
        end();
        return NDRStream.toBigDecimal(bScale, bSign, Hi32, Lo64);
    }

    /**
     * Reads the given number of bytes and returns them as a String built with
     * the platform's default charset.
     */
    String readFixedString(int length, String v) throws IOException {
        byte[] b = new byte[length];
        readFully(b, null);
        String value = new String(b);
        if (logging) {
            logValue(decodeString(""), v, value);
        }
        return value;
    }

    final void readFully(byte[] b, String v) throws IOException {
        readFully(b, 0, b.length, v);
    }

    /**
     * Reads exactly len bytes into b starting at off, and logs them under the
     * given name when logging is enabled and a name is given.
     */
    final void readFully(byte b[], int off, int len, String v) throws IOException {
        int n = 0;
        InputStream in = this.input;
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
        position += len;
        if (logging && v != null) {
            byte[] logBytes = new byte[len];
            System.arraycopy(b, off, logBytes, 0, len);
            logValue(decodeString(""), v, logBytes);
        }
    }

    /**
     * Reads a one-byte boolean, aligning to 2 bytes first if alignment is enabled.
     */
    final boolean readBoolean() throws IOException {
        if (autoAlign) {
            alignTo(2);
        }
        int ch = input.read();
        if (ch < 0) {
            throw new EOFException();
        }
        position += 1;
        boolean value = ch != 0;

        return value;
    }

    /**
     * Reads a four-byte int in the packet's byte order.
     */
    final int readInt(String v, String v2) throws IOException {
        if (autoAlign) {
            alignTo(4);
        }
        int ch1, ch2, ch3, ch4;
        InputStream wTmp = input;
        ch1 = wTmp.read();
        ch2 = wTmp.read();
        ch3 = wTmp.read();
        ch4 = wTmp.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        int value = 0;
        if (littleEndian) {
            value = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
            if (Dispatch.altFlow) {
                value = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
            }
        } else {
            value = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
        }
        position += 4;
        logValue(v, v2, value);

        return value;
    }

    /**
     * Reads a two-byte short in the packet's byte order.
     */
    final short readShort(String v, String v2) throws IOException {
        if (autoAlign) {
            alignTo(2);
        }
        int ch1, ch2;
        InputStream wTmp = input;
        ch1 = wTmp.read();
        ch2 = wTmp.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        short value = 0;
        if (littleEndian) {
            value = ((short) ((ch2 << 8) + (ch1 << 0)));
            if (Dispatch.altFlow) {
                value = ((short) ((ch1 << 8) + (ch2 << 0)));
            }
        } else {
            value = ((short) ((ch1 << 8) + (ch2 << 0)));
        }
        position += 2;
        logValue(v, v2, value);

        return value;
    }

    /**
     * This method returns a float value which is created from 4 primitive
     * byte values.
     */
    final float readFloat() throws IOException {
        float value = Float.intBitsToFloat(readInt(null, null));

        return value;
    }

    /**
     * Reads a byte from the input stream and returns it as a signed value.
     */
    final int readByte(String v, String v2) throws IOException {
        int ch;
        ch = input.read();
        if (ch < 0) {
            throw new EOFException();
        }
        position += 1;
        logValue(v, v2, ch);

        return (byte) ch;
    }

    /**
     * Reads a two-byte char without alignment or logging. When the little-endian
     * flag is set the first byte is the high byte, otherwise the second one is.
     */
    final char readChar() throws IOException {
        int ch1, ch2;
        InputStream wTmp = input;
        ch1 = wTmp.read();
        ch2 = wTmp.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        position += 2;
        if (littleEndian) {
            return ((char) ((ch1 << 8) + (ch2 << 0)));
        } else {
            return ((char) ((ch2 << 8) + (ch1 << 0)));
        }
    }

    /**
     * Four bytes are read into long values and shifted accordingly.
     * Based on the endian of the packet, they are bitwise encoded together and
     * returned.
     */
    final long readUint32(String v, String v2) throws IOException {
        if (autoAlign) {
            alignTo(4);
        }
        long ch1, ch2, ch3, ch4;
        InputStream wTmp = input;
        ch1 = wTmp.read();
        ch2 = wTmp.read();
        ch3 = wTmp.read();
        ch4 = wTmp.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0l) {
            throw new EOFException();
        }

        long value = 0;
        if (littleEndian) {
            value = (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0);
            if (Dispatch.altFlow) {
                value = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
            }
        } else {
            value = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
        }
        position += 4;
        logValue(v, v2, value);

        return value;
    }

    /**
     * Reads a two-byte unsigned value in the packet's byte order.
     */
    final int readUnsignedShort(String v, String v2) throws IOException {
        if (autoAlign) {
            alignTo(2);
        }
        int ch1, ch2;
        InputStream wTmp = input;
        ch1 = wTmp.read();
        ch2 = wTmp.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        int value = 0;
        if (littleEndian) {
            value = (ch2 << 8) + (ch1 << 0);
            if (Dispatch.altFlow) {
                value = (ch1 << 8) + (ch2 << 0);
            }
        } else {
            value = (ch1 << 8) + (ch2 << 0);
        }
        position += 2;
        logValue(v, v2, value);

        return value;
    }

    /**
     * This method reads an unsigned byte from the input stream.
     */
    final int readUnsignedByte(String v, String v2) throws IOException {
        int ch;
        ch = input.read();
        if (ch < 0) {
            throw new EOFException();
        }
        position += 1;
        logValue(v, v2, ch);

        return ch;
    }

    /**
     * Reads a length-prefixed modified UTF-8 string from the given DataInput.
     */
    final String readUtf(DataInput dataInput) throws IOException {
        int utflen = dataInput.readUnsignedShort();
        char[] str = new char[utflen];
        int c, char2, char3;
        int count = 0;
        int strlen = 0;
        while ((count < utflen)) {
            c = dataInput.readUnsignedByte();
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    count++;
                    str[strlen++] = (char) c;
                    break;
                case 12:
                case 13:
                    /* 110x xxxx 10xx xxxx*/
                    count += 2;
                    if (count > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = dataInput.readUnsignedByte();
                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException();
                    }
                    str[strlen++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx 10xx xxxx 10xx xxxx*/
                    count += 3;
                    if (count > utflen) {
                        throw new UTFDataFormatException();
                    }
                    char2 = dataInput.readUnsignedByte();
                    char3 = dataInput
                            .readUnsignedByte();
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException();
                    }
                    str[strlen++] = (char) (((c & 0x0F) << 12)
                            | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
                    break;
                default:
                    /* 10xx xxxx, 1111 xxxx ???*/
                    throw new UTFDataFormatException();
            }
        }
        return new String(str, 0, strlen);
    }

    /**
     * Skips the given number of bytes in the backing InputStream, retrying until
     * all of them are skipped, and returns that number.
     */
    final int skipBytes(int n) throws IOException {
        int total = 0;
        int cur = 0;
        InputStream wTmp = this.input;
        while (total < n) {
            cur = (int) wTmp.skip(n - total);
            if (cur <= 0) {
                if (wTmp.read() < 0) {
                    throw new EOFException();
                }
                cur = 1;
            }
            total += cur;
        }
        position += total;

        return total;
    }

    /**
     * Converts four bytes into a long by shifting and bitwise encoding.
     */
    static long unpackUint32(boolean endian, byte[] data, int offset) {
        long ch1, ch2, ch3, ch4;
        ch1 = data[offset + 0] & 0xff;
        ch2 = data[offset + 1] & 0xff;
        ch3 = data[offset + 2] & 0xff;
        ch4 = data[offset + 3] & 0xff;
        long value = 0;
        if (endian) {
            value = ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0));
            if (Dispatch.altFlow) {
                value = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
            }
        } else {
            value = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
        }

        return value;
    }

    /**
     * Reads a counted wide string: three 32-bit counts, the first of which gives
     * the number of two-byte characters that follow.
     */
    String readCountedWideString(String v) throws IOException {
        begin(decodeString(""));
        StringBuilder buffer = new StringBuilder();
        long maxc = readUint32(decodeString(""), decodeString(""));
        readUint32(decodeString(""), decodeString(""));
        readUint32(decodeString(""), decodeString(""));
        for (int i = 0; i < maxc; i++) {
            buffer.append((char) readUnsignedShort(null, null));
        }
        logValue(decodeString(""), v, buffer.toString());
        end();

        return buffer.toString();
    }

    /**
     * Reads single-byte characters until a 0 byte (null terminated string) is found.
     */
    String readNullTerminatedString(String v) throws IOException {
        begin(decodeString(""));
        StringBuilder buffer = new StringBuilder();
        int b = input.read();
        while ((b != 0)) {
            if (b < 0) {
                throw new EOFException();
            }
            buffer.append((char) b);
            b = input.read();
        }
        position += buffer.length() + 1;
        logValue(decodeString(""), v, buffer.toString());
        end();

        return buffer.toString();
    }

    /**
     * Reads two-byte characters until a 0 character is found.
     */
    String readWideString(String v) throws IOException {
        StringBuilder buffer = new StringBuilder();
        int b = readUnsignedShort(null, null);
        while ((b != 0)) {
            buffer.append((char) b);
            b = readUnsignedShort(null, null);
        }
        logValue(decodeString(""), v, buffer.toString());

        return buffer.toString();
    }

    /**
     * Reads the given number of two-byte characters.
     */
    String readWideChars(String v, int chars) throws IOException {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            buffer.append((char) readUnsignedShort(null, null));
        }
        logValue(decodeString(""), v, buffer.toString());

        return buffer.toString();
    }

    /**
     * Reads 8 bytes and combines them into a long in the packet's byte order.
     */
    long readLong(String v, String v2) throws IOException {
        if (autoAlign) {
            alignTo(8);
        }
        long ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
        ch1 = input.read();
        ch2 = input.read();
        ch3 = input.read();
        ch4 = input.read();
        ch5 = input.read();
        ch6 = input.read();
        ch7 = input.read();
        ch8 = input.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0l) {
            throw new EOFException();
        }
        long value = 0;
        if (littleEndian) {
            value = 0l | (ch8 << 56) | (ch7 << 48) | (ch6 << 40)
                    | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8)
                    | (ch1 << 0);
            if (Dispatch.altFlow) {
                value = 0l | (ch1 << 56) | (ch2 << 48) | (ch3 << 40)
                        | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8)
                        | (ch8 << 0);
            }
        } else {
            value = 0l | (ch1 << 56) | (ch2 << 48) | (ch3 << 40)
                    | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8)
                    | (ch8 << 0);
        }
        position += 8;
        logValue(v, v2, value);

        return value;
    }

    /**
     * This method aligns the read buffer to an 8th byte boundary,
     * then calls #readLong and returns the value.
     */
    long readAlignedLong(String v, String v2) throws IOException {
        alignTo(8);
        return readLong(v, v2);
    }

    /**
     * Reads a four-byte float and logs it.
     */
    final float readLoggedFloat(String v, String v2) throws IOException {
        float value = Float.intBitsToFloat(readInt(null, null));
        logValue(v, v2, value + "");

        return value;
    }

    /**
     * Reads an 8-byte aligned double and logs it.
     */
    final double readLoggedDouble(String v, String v2) throws IOException {
        double value = Double.longBitsToDouble(readAlignedLong(null, null));
        logValue(v, v2, value + "");

        return value;
    }

    /**
     * This method creates a Java date with NDRStream.comDateToJavaDate
     * while reading a logged double.
     */
    final Date readDate(String v) throws IOException {
        Date value = NDRStream.comDateToJavaDate(readLoggedDouble(null, null));
        logValue(decodeString(""), v, value.toString());

        return value;
    }

    void setReferenceMode(boolean b) { }

    void logPacket(byte[] b) { logValue(null, name, b); }

    /**
     * Decodes an XOR-obfuscated string literal.
     */
    private static String decodeString(String data) {
        char[] chars = data.toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x1A
                    : i % 5 == 1 ? 0x63 : i % 5 == 2 ? 0x1D : i % 5 == 3 ? 0x20
                    : 0x53));
        }

        return new String(chars);
    }
}

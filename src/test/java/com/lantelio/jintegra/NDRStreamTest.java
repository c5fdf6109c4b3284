/*
 * Tests how PacketWriter and PacketReader encode UUIDs, integers in either byte order, alignment
 * padding, skipped bytes, C strings and COM dates. Each test writes values, takes toByteArray, and
 * reads them back through a PacketReader over the same bytes, checking both the bytes and the
 * values. The first constructor argument picks the byte order: true gives little-endian output and
 * false gives big-endian, as the byte arrays below show.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class NDRStreamTest {

    /**
     * Builds a little-endian reader over the bytes, with the third argument null as in every test
     * here.
     */
    static PacketReader reader(byte[] bytes) {
        return new PacketReader(true, new ByteArrayInputStream(bytes), null);
    }

    @Test
    void uuidRoundTripsThroughTextAndStreams() throws IOException {
        Uuid uuid = new Uuid();
        // A random Uuid must come back equal after a trip through its text form.
        Uuid parsed = new Uuid(uuid.toString());
        assertEquals(uuid, parsed);
        PacketWriter w = new PacketWriter(true, null);
        w.writeUuid(parsed, null);
        // Written at position 0, a UUID needs no padding, so it takes exactly 16 bytes.
        assertEquals(16, w.toByteArray().length);
        Uuid read = reader(w.toByteArray()).readUuid(null, null);
        assertEquals(uuid, read);
        assertEquals(uuid.hashCode(), read.hashCode());
        byte[] bigEndian = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // The stream form reverses the 4-byte field and the two 2-byte fields and keeps the last
        // eight bytes in order. The DataInputStream constructor reads the text-order form, so both
        // byte arrays must give the same Uuid.
        byte[] littleEndian = {4, 3, 2, 1, 6, 5, 8, 7, 9, 10, 11, 12, 13, 14, 15, 16};
        assertEquals(reader(littleEndian).readUuid(null, null),
                new Uuid(new java.io.DataInputStream(new ByteArrayInputStream(bigEndian))));
    }

    @Test
    void uuidTextTakesDashedGuids() throws IOException {
        Uuid uuid = new Uuid("00020400-0000-0000-C000-000000000046");
        // toBytes puts the first field in little-endian order, so "00020400" becomes 00 04 02 00,
        // while "C000" in the fourth group stays in text order at index 8.
        byte[] bytes = uuid.toBytes();
        assertEquals(0x00, bytes[0]);
        assertEquals(0x04, bytes[1]);
        assertEquals(0x02, bytes[2]);
        assertEquals((byte) 0xc0, bytes[8]);
        assertEquals(0x46, bytes[15]);
        assertEquals(uuid, new Uuid(uuid.toString()));
    }

    @Test
    void primitivesAlignToTheirSize() throws IOException {
        PacketWriter w = new PacketWriter(true, null);
        w.writeByte(1, null, null);
        w.writeShort(0x0203, null, null);
        w.writeUint32(0x04050607L, null, null);
        w.writeByte(8, null, null);
        w.writeAlignedUint64(0x1112131415161718L, null, null);
        // Each value is padded to its own size: byte 1 at 0; one pad byte, then the short at 2..3;
        // the uint32 at 4..7; byte 8 at 8; seven pad bytes, then the 8-byte value at 16..23, for
        // 24 bytes in all.
        assertArrayEquals(new byte[] {1, 0, 3, 2, 7, 6, 5, 4, 8, 0, 0, 0, 0, 0, 0, 0,
                0x18, 0x17, 0x16, 0x15, 0x14, 0x13, 0x12, 0x11}, w.toByteArray());
        // The reader has to skip the same padding, or each value after the first byte would be
        // read from the wrong offset.
        PacketReader r = reader(w.toByteArray());
        assertEquals(1, r.readUnsignedByte(null, null));
        assertEquals(0x0203, r.readUnsignedShort(null, null));
        assertEquals(0x04050607L, r.readUint32(null, null));
        assertEquals(8, r.readUnsignedByte(null, null));
        assertEquals(0x1112131415161718L, r.readAlignedLong(null, null));
    }

    @Test
    void bigEndianReversesEachValue() throws IOException {
        PacketWriter w = new PacketWriter(false, null);
        w.writeUint32(0x01020304L, null, null);
        w.writeShort(0x0506, null, null);
        // In big-endian order the bytes keep the value's order, and no padding is needed because
        // the short starts at 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, w.toByteArray());
        PacketReader r = new PacketReader(false, new ByteArrayInputStream(w.toByteArray()), null);
        assertEquals(0x01020304L, r.readUint32(null, null));
        assertEquals(0x0506, r.readUnsignedShort(null, null));
    }

    @Test
    void unsignedWidthsKeepTheHighBit() throws IOException {
        PacketWriter w = new PacketWriter(true, null);
        // Both values have the high bit set. The reads return wider types, so they must come back
        // positive and not sign-extended.
        w.writeUint32(0xfffffffeL, null, null);
        w.writeShort(0xfffe, null, null);
        PacketReader r = reader(w.toByteArray());
        assertEquals(0xfffffffeL, r.readUint32(null, null));
        assertEquals(0xfffe, r.readUnsignedShort(null, null));
    }

    @Test
    void skippedBytesAndCStringsCountTowardsAlignment() throws IOException {
        PacketReader r = reader(new byte[] {9, 9, 9, 0, 7, 0, 0, 0});
        // The skipped bytes count toward the position. The uint32 then aligns from 3 to 4, passes
        // over the 0, and reads 7 from bytes 4..7.
        r.skipBytes(3);
        assertEquals(3, r.getPosition());
        assertEquals(7, r.readUint32(null, null));
        r = reader(new byte[] {'a', 'b', 0, 0, 7, 0, 0, 0});
        // "ab" and its terminator use bytes 0..2, so here too the uint32 pads from 3 to 4.
        assertEquals("ab", r.readNullTerminatedString(null));
        assertEquals(7, r.readUint32(null, null));
    }

    @Test
    void explicitAlignPadsAndReserveWritesNothing() throws IOException {
        PacketWriter w = new PacketWriter(true, null);
        // reserve moves the position to 24 without writing any bytes.
        w.reserve(24);
        w.writeByte(1, null, null);
        // The byte moves the position to 25, and align(16) pads to 32.
        w.align(16);
        assertEquals(32, w.getPosition());
        // The array holds only what was written: the byte plus seven pad bytes. Padding is worked
        // out from the logical position, not from the array length.
        assertEquals(8, w.toByteArray().length);
    }

    @Test
    void comDatesCountDaysFrom1899() {
        // A COM date is a day count with a fractional part. Each conversion must round-trip within
        // 1e-9 days, and that must hold for negative counts too.
        Date date = NDRStream.comDateToJavaDate(36526.5);
        assertEquals(36526.5, NDRStream.javaDateToComDate(date), 1e-9);
        assertEquals(-1.25, NDRStream.javaDateToComDate(NDRStream.comDateToJavaDate(-1.25)), 1e-9);
    }
}

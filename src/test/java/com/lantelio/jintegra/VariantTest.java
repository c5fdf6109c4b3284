/*
 * Round-trips values through Variant.write and Variant.read over little-endian packets and checks
 * the wire layout of a VARIANT. The checks cover the header, alignment, booleans, counted strings,
 * dates, decimals, null, arrays and an unknown type. write takes the type from vtOf, read fills a
 * fresh Variant, and getVARIANT returns the Java value.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The wireVARIANT rules, each type once.
 */
class VariantTest {

    static byte[] write(Object value) throws IOException {
        PacketWriter w = new PacketWriter(true, null);
        // "v" is only the Variant's name; the value's type comes from vtOf.
        new Variant("v", Variant.vtOf(value), value).write(w);
        return w.toByteArray();
    }

    static Variant read(byte[] bytes) throws IOException {
        Variant v = new Variant("v");
        v.read(new PacketReader(true, new ByteArrayInputStream(bytes), null));
        return v;
    }

    static Object roundTrip(Object value) throws IOException {
        return read(write(value)).getVARIANT();
    }

    @Test
    void aVariantStartsWithItsSizeReservedTypeAndDiscriminant() throws IOException {
        // An I4 takes 24 bytes. The type sits at offset 8, the discriminant at 16 repeats it, and
        // the value fills bytes 20..23 little-endian.
        byte[] b = write(new Integer(0x01020304));
        assertEquals(24, b.length);
        assertEquals(Variant.VT_I4, b[8]);
        assertEquals(Variant.VT_I4, b[16]);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, new byte[] {b[20], b[21], b[22], b[23]});
    }

    @Test
    void numbersKeepTheirWidths() throws IOException {
        assertEquals(new Integer(-7), roundTrip(new Integer(-7)));
        assertEquals(new Short((short) -2), roundTrip(new Short((short) -2)));
        assertEquals(new Long(1L << 40), roundTrip(new Long(1L << 40)));
        assertEquals(new Byte((byte) 9), roundTrip(new Byte((byte) 9)));
        assertEquals(new Float(1.25f), roundTrip(new Float(1.25f)));
        assertEquals(new Double(-2.5), roundTrip(new Double(-2.5)));
        // a double is aligned to 8: after the 20 header bytes come 4 of padding
        assertEquals(32, write(new Double(1)).length);
    }

    @Test
    void booleansAreVariantBools() throws IOException {
        // True is written as the 2-byte value -1, two 0xff bytes at offsets 20 and 21.
        byte[] b = write(Boolean.TRUE);
        assertEquals((byte) 0xff, b[20]);
        assertEquals((byte) 0xff, b[21]);
        assertEquals(Boolean.FALSE, roundTrip(Boolean.FALSE));
    }

    @Test
    void stringsAreCountedWideStringsBehindAPointer() throws IOException {
        // After the 24 header bytes come 12 bytes of string header and 4 bytes of characters. The
        // first count, at 24, is 2 characters; the one at 28 is 4 bytes; 'a' sits at 36.
        byte[] b = write("ab");
        assertEquals(24 + 12 + 4, b.length);
        assertEquals(2, b[24]);
        assertEquals(4, b[28]);
        assertEquals('a', b[36]);
        assertEquals("ab", roundTrip("ab"));
        // A BSTR that holds null reads back as null.
        assertNull(roundTrip(new Variant("v", Variant.VT_BSTR, null)));
    }

    @Test
    void datesDecimalsAndNull() throws IOException {
        Date d = new Date(1234567890000L);
        // The date must survive conversion to a COM day count to the exact millisecond, and the
        // decimal must keep its sign and scale.
        assertEquals(d, roundTrip(d));
        assertEquals(new BigDecimal("-12.345"), roundTrip(new BigDecimal("-12.345")));
        assertNull(roundTrip(null));
        // A null value is written as VT_NULL and reads back with that type.
        assertEquals(Variant.VT_NULL, read(write(null)).getVT());
    }

    @Test
    void arraysKeepTheirElementType() throws IOException {
        // Arrays come back with their element type, and a null element stays null.
        assertArrayEquals(new int[] {1, 2}, (int[]) roundTrip(new int[] {1, 2}));
        assertArrayEquals(new String[] {"a", null}, (String[]) roundTrip(new String[] {"a", null}));
        assertArrayEquals(new Object[] {"a", new Integer(1)}, (Object[]) roundTrip(new Object[] {"a", new Integer(1)}));
        // an array of arrays: each inner array a VARIANT of its own
        assertArrayEquals(new int[][] {{1, 2}, {3}}, (Object[]) roundTrip(new int[][] {{1, 2}, {3}}));
    }

    @Test
    void anUnknownTypeIsAnError() {
        // Writing a type that write does not handle raises an IOException.
        assertThrows(IOException.class, () -> write(new Variant("v", 0x48, null)));
    }
}

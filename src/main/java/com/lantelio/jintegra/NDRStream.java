package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * State and helpers shared by the NDR reader and writer: byte order, position,
 * alignment, the referent ids of pointers and the trace log.
 */
abstract class NDRStream {

    /**
     * Where new streams trace what they read and write; null for no trace.
     */
    static PrintStream defaultLogStream;

    /** The COM epoch, 1899-12-30 00:00 UTC, in Java milliseconds. */
    private static final long COM_EPOCH_MILLIS = -2209161600000L;
    private static final long MILLIS_PER_DAY = 86400000L;

    boolean littleEndian;
    int position;
    PrintStream logStream;

    /** Alignment of primitive values, on by default. */
    boolean autoAlign = true;

    /** Tracing, on when there is a log stream. */
    boolean logging;

    /** The referent-id counter, shared with the streams made from this one. */
    int[] sharedState = new int[1];

    private int logDepth;

    NDRStream(boolean littleEndian, PrintStream ps) {
        this.littleEndian = littleEndian;
        this.logStream = ps;
        this.logging = ps != null;
    }

    final void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    final void setAligned(boolean aligned) {
        autoAlign = aligned;
    }

    final int getPosition() {
        return position;
    }

    /**
     * @return the padding that brings the position to a multiple of n
     */
    final int paddingFor(int n) {
        // For example, position 13 with n 8 gives 3.
        int r = position % n;
        return r == 0 ? 0 : n - r;
    }

    /**
     * @return the next non-null referent id for a pointer
     */
    final long nextReferentId() {
        // The ids run 0x20004, 0x20008 and so on, and are never zero, which NDR reads as a null
        // pointer.
        return 0x20000 + 4 * ++sharedState[0];
    }

    final void logValue(String type, String name, Object value) {
        if (logging) {
            log(type, name, value);
        }
    }

    final void log(String type, String name, Object value) {
        if (logStream == null) {
            return;
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < logDepth; i++) {
            b.append(' ');
        }
        b.append(position).append(' ').append(type).append(' ').append(name).append(' ');
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            for (int i = 0; i < bytes.length; i++) {
                // The 0x100 bit keeps a leading zero: byte 0x0a gives "10a", then "0a".
                b.append(Integer.toHexString(0x100 | bytes[i] & 0xff).substring(1));
            }
        } else {
            b.append(value);
        }
        logStream.println(b);
    }

    final void begin(String name) {
        logValue(name, null, null);
        logDepth++;
    }

    final void end() {
        if (logDepth > 0) {
            logDepth--;
        }
    }

    /**
     * Builds a DECIMAL's value from its scale, sign and 96-bit magnitude.
     */
    static BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64) {
        // lo64 is built in two parts so it reads as unsigned; BigInteger.valueOf(-1L) alone would
        // be negative. For example, lo64 -1 gives 2^64 - 1.
        BigInteger magnitude = BigInteger.valueOf(hi32 & 0xffffffffL).shiftLeft(64)
                .or(BigInteger.valueOf(lo64 >>> 1).shiftLeft(1))
                .or(BigInteger.valueOf(lo64 & 1));
        // Only the scale's low byte is used.
        BigDecimal value = new BigDecimal(magnitude, scale & 0xff);
        return sign == 0 ? value : value.negate();
    }

    /**
     * Converts a COM DATE (days since 1899-12-30, local time) into a Date.
     */
    static Date comDateToJavaDate(double comDate) {
        long days = (long) comDate;
        // The fraction's absolute value counts forward from the whole day. For example, -1.25 is
        // 1899-12-29 06:00.
        long millis = days * MILLIS_PER_DAY + Math.round(Math.abs(comDate - days) * MILLIS_PER_DAY) + COM_EPOCH_MILLIS;
        // The local time is made UTC by subtracting the default zone's offset.
        return new Date(millis - TimeZone.getDefault().getOffset(millis));
    }

    /**
     * Converts a Date into a COM DATE (days since 1899-12-30, local time).
     */
    static double javaDateToComDate(Date date) {
        long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime()) - COM_EPOCH_MILLIS;
        // floorDiv and floorMod keep the fraction in [0, 1) before the epoch. For example,
        // 1899-12-29 06:00 gives days -1 and fraction 0.25, so -1.25, the inverse of
        // comDateToJavaDate.
        long days = Math.floorDiv(local, MILLIS_PER_DAY);
        double fraction = (double) Math.floorMod(local, MILLIS_PER_DAY) / MILLIS_PER_DAY;
        return days < 0 ? days - fraction : days + fraction;
    }
}

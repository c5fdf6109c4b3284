/*
 * Holds a 128-bit identifier as a 32-bit time-low value, two 16-bit fields, two clock-sequence
 * bytes and six node bytes. Instances are parsed from the 36-character text form, read from a
 * PacketReader or DataInputStream, or generated from the millisecond clock, a shared wrapping
 * counter and a node taken from the local host address. Every constructor ends by calling
 * toString, which builds the text once, interns it and caches it. The hash and equality both
 * depend on that cached text. toBytes serializes through writeTo into a PacketWriter and keeps the
 * resulting array.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
  * A DCOM UUID.
  */
public final class Uuid
{
    /**
      * The first field.
      */
    private long timeLow;
    
    /**
      * The second field.
      */
    private int timeMid;  // 2 bytes
    
    /**
      * The third field
      */
    private int timeHiAndVersion; // 2 bytes
    
    /**
      * The fourth field.
      */
    private int clockSeqHi; // 1 byte
    
    /**
      * The fifth field.
      */
    private int clockSeqLow; // 1 byte
    
    /**
      * The sixth field.
      */
    private int[] node = null; // 6 bytes
    
    /**
     * Set once at the end of each constructor from the text form, so it never changes afterwards.
     */
    private int hashValue;

    /**
     * Filled once in the static block and never changed; a four-byte IPv4 address fills indexes
     * 0..3 and leaves indexes 4 and 5 at zero.
     */
    private static int[] localNode = new int[6];
    /**
     * Twelve lowercase hex digits for localNode, precomputed so generated instances can copy them
     * instead of formatting each byte.
     */
    private static String localNodeHex;
    /**
     * Guards counter so that concurrent no-argument constructors never receive the same value.
     */
    private static Object counterLock = new Object();
    /**
     * Runs 0, 1, ..., 16383 and then restarts at 1, so it always fits the 14 bits split across
     * clockSeqLow and clockSeqHi.
     */
    private static int counter = 0;

    /**
     * Filled on the first toBytes call; later calls return this same array to every caller.
     */
    byte[] cachedBytes;
    
    /**
     * When set, toString delegates to oldToString; the static block assigns it from PlatformFlags
     * before any instance exists.
     */
    static boolean useLegacyFormat = false;

    static
    {
        byte[] addr = null;
      
        try
        {
            addr = InetAddress.getLocalHost().getAddress();
        }
        catch (Throwable t)
        {
            // If the local address cannot be obtained, six random bytes stand in as the node so
            // that generation still works.
            Log.logError(Messages.translate(Messages.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, t));

            addr = new byte[6];
            new Random().nextBytes(addr);
        }

        // Copies at most six bytes and masks each to 0..255, so a negative byte such as -1 becomes
        // 255.
        for (int i = 0; i < addr.length && i < 6; i++)
            localNode[i] = addr[i] & 0xff;
        
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < localNode.length; i++)
            b.append(localNode[i] < 16 ? "" : "").append(Integer.toHexString(0x100 | localNode[i]).substring(1));
        localNodeHex = b.toString();

        useLegacyFormat = false;

        useLegacyFormat = PlatformFlags.useLegacyUuidFormat();   
    }

    /**
     * Parses the characters from b up to (not including) e as base 16; non-hex text throws
     * NumberFormatException.
     */
    private static int parseHex(String s, int b, int e)
    {
        return Integer.parseInt(s.substring(b, e), 16);
    }
    
    public Uuid(String v)
    {
        // parseFields reads the lowercased text at fixed offsets; the field is then cleared so
        // toString rebuilds and interns the text in the configured format.
        cachedString = v.toLowerCase();
        parseFields();
        cachedString = null;
        hashValue = toString().hashCode();
    }
    
    Uuid(PacketReader pr)
        throws IOException
    {
        // Reads the fields in the same order writeTo writes them.
        timeLow = pr.readUint32(null, null);
        timeMid = pr.readUnsignedShort(null, null);
        timeHiAndVersion = pr.readUnsignedShort(null, null);
        clockSeqHi = pr.readUnsignedByte(null, null);
        clockSeqLow = pr.readUnsignedByte(null, null);
        byte buf[] = new byte[6];
        pr.readFully(buf, null);
        // The six raw node bytes pass through a byte stream so that each one arrives as an
        // unsigned 0..255 int.
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        node = new int[6];
        for (int i = 0; i < 6; i++)
            node[i] = bais.read();
        hashValue = toString().hashCode();
    }

    Uuid(DataInputStream dis)
        throws IOException
    {
        // readInt is big-endian and signed; masking with 0xffffffffL restores the unsigned value,
        // e.g. -1 becomes 4294967295.
        timeLow = dis.readInt() & 0xffffffffL;
        timeMid = dis.readUnsignedShort();
        timeHiAndVersion = dis.readUnsignedShort();
        clockSeqHi = dis.readUnsignedByte();
        clockSeqLow = dis.readUnsignedByte();
        node = new int[6];
        for (int i = 0; i < 6; i++)
            node[i] = dis.read();
        hashValue = toString().hashCode();
    }

    static byte[] stringToBytes(String v)
        throws IOException
    {
        // Parses the text and then serializes it, so the text must follow the layout that
        // parseFields expects.
        return new Uuid(v).toBytes();
    }

    byte[] toBytes()
        throws IOException
    {
        if (cachedBytes == null)
        {
            // Builds the bytes only once; because the cached array is returned directly, a caller
            // that modifies it changes what later calls return.
            PacketWriter w = new PacketWriter(true, null);
            writeTo(w);
            cachedBytes = w.toByteArray();
        }

        return cachedBytes;
    }

    /**
      * Constructs a new UUID.
      */
    public Uuid()
    {
        // Millisecond time is spread over the time fields: bits 0-31 go to timeLow, bits 32-47 to
        // timeMid, and bits 48-59 to timeHiAndVersion, which then has 1 placed in its top nibble.
        long t0 = System.currentTimeMillis();
        int nameCount;

        synchronized (counterLock)
        {
            if (counter >= 16384)
            {
                // Value 0 is only handed out on the very first call; after a wrap the sequence
                // restarts at 1.
                counter = 1;  // NOT zero
            }

            nameCount = counter++;
        }
        
        timeLow = t0 & 0xffffffffL;
        timeMid = (int) (t0 >>> 32 & 0xffffL);                  // t0 bits 32 to 48
        timeHiAndVersion = (int) (t0 >>> 48 & 0xfffL);   // t0 bits 48 to 60
        timeHiAndVersion |= 1 << 12;
        
        // For example, nameCount 300 (0x12c) gives clockSeqLow 0x2c and clockSeqHi 0x01 | 0x80 =
        // 0x81.
        clockSeqLow = nameCount & 0xff;
        clockSeqHi = nameCount >>> 8 & 0x3f;
        clockSeqHi |= 0x80;
        // Shares the static array by reference rather than copying it, which toString relies on.
        node = localNode;

        hashValue = toString().hashCode();

        return;
    }
    
    /**
     * After any constructor returns, this holds the interned text; equals compares it by
     * reference.
     */
    private String cachedString = null;

    /**
      * Converts the UUID into a String. 
      *
      * @return the String representation.
      */
    public String oldToString()
    {
        // Each field's hex digits get a prefix chosen by their length, and each field is followed
        // by a separator. The node uses localNodeHex when shared. The result is interned and
        // cached, so toString returns it directly on later calls.
        if (cachedString != null)
            return cachedString;
            
        StringBuffer sb = new StringBuffer(36);
        
        StringBuffer timeLowString = new StringBuffer(Long.toHexString(timeLow));
        switch (timeLowString.length())
        {
            case 1: timeLowString.insert(0, decodeString("")); break;
            case 2: timeLowString.insert(0, decodeString("")); break;
            case 3: timeLowString.insert(0, decodeString("")); break;
            case 4: timeLowString.insert(0, decodeString("")); break;
            case 5: timeLowString.insert(0, decodeString("")); break;
            case 6: timeLowString.insert(0, decodeString("")); break;
            case 7: timeLowString.insert(0, ""); break;
        }
        sb.append(timeLowString).append("");
        
        StringBuffer timeMidString = new StringBuffer(Integer.toHexString(timeMid));
        switch (timeMidString.length())
        {
            case 1: timeMidString.insert(0, decodeString("")); break;
            case 2: timeMidString.insert(0, decodeString("")); break;
            case 3: timeMidString.insert(0, ""); break;
        }
        sb.append(timeMidString).append("");
        
        StringBuffer timeHiString = new StringBuffer(Integer.toHexString(timeHiAndVersion));
        switch (timeHiString.length())
        {
            case 1: timeHiString.insert(0, decodeString("")); break;
            case 2: timeHiString.insert(0, decodeString("")); break;
            case 3: timeHiString.insert(0, ""); break;
        }
        sb.append(timeHiString).append("");
    
        StringBuffer clockHiString = new StringBuffer(Integer.toHexString(clockSeqHi));
        if (clockHiString.length() == 1)
            clockHiString.insert(0, "");
        sb.append(clockHiString);
        
        StringBuffer clockSeqLowString = new StringBuffer(Integer.toHexString(clockSeqLow));
        if (clockSeqLowString.length() == 1)
            clockSeqLowString.insert(0, "");
        sb.append(clockSeqLowString).append("");

        if (node == localNode)
            sb.append(localNodeHex);
        else
        {
            for (int i = 0; i < node.length; i++)
                sb.append(node[i] < 16 ? "" : "").append(Integer.toHexString(node[i] & 0xff));
        }

        // Interning makes equal text the same object, which the reference comparison in equals
        // needs.
        cachedString = sb.toString().intern();
        
        return cachedString;
    }

    /**
     * Fills a fixed 36-character array, 8+1+4+1+4+1+2+2+1+12 positions, in which p always points
     * at the next field's slot.
     */
    public String toString()
    {
        if (cachedString != null)
            return cachedString;

        if (useLegacyFormat)
            return oldToString();

        char chars[] = new char[36];

        int p = 0;

        // each field is right-aligned in its slot; separators take one position
        char v[] = Long.toHexString(0x100000000L | timeLow).substring(1).toCharArray();
        // OR-ing 0x100000000L forces nine digits, and dropping the first leaves eight with leading
        // zeros, e.g. 0x1a becomes "0000001a".
        System.arraycopy(v, 0, chars, p + (8 - v.length), v.length);
        p += 8 + 1;

        v = Integer.toHexString(0x10000 | timeMid).substring(1).toCharArray();
        System.arraycopy(v, 0, chars, p + (4 - v.length), v.length);
        p += 4 + 1;
        
        v = Integer.toHexString(0x10000 | timeHiAndVersion).substring(1).toCharArray();
        System.arraycopy(v, 0, chars, p + (4 - v.length), v.length);
        p += 4 + 1;
    
        v = Integer.toHexString(0x100 | clockSeqHi).substring(1).toCharArray();
        System.arraycopy(v, 0, chars, p + (2 - v.length), v.length);
        // The two clock-sequence bytes sit next to each other with no gap, so only 2 is added
        // here.
        p += 2;
        
        v = Integer.toHexString(0x100 | clockSeqLow).substring(1).toCharArray();
        System.arraycopy(v, 0, chars, p + (2 - v.length), v.length);
        p += 2 + 1;

        // Generated instances copy the precomputed twelve digits; all others format their own node
        // bytes below.
        if (node == localNode)
        {
            v = localNodeHex.toCharArray();
            System.arraycopy(v, 0, chars, p, v.length);
        }
        else
        {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < node.length; i++)
                b.append(node[i] < 16 ? "" : "").append(Integer.toHexString(0x100 | node[i]).substring(1));
            v = b.toString().toCharArray();
            System.arraycopy(v, 0, chars, p, v.length);
        }

        // Interned so that equal identifiers share one String object.
        cachedString = new String(chars).intern();
        
        return cachedString;
    }

    /**
     * Writes 16 bytes in the order 4, 2, 2, 1, 1 and six single node bytes; if no node exists yet,
     * the fields are first parsed from cachedString.
     */
    final void writeTo(PacketWriter pw)
        throws IOException
    {
        if (node == null)
            parseFields();
    
        pw.writeUint32(timeLow, null, null);
        pw.writeShort(timeMid, null, null);
        pw.writeShort(timeHiAndVersion, null, null);
        pw.writeByte(clockSeqHi, null, null);
        pw.writeByte(clockSeqLow, null, null);
        for (int i = 0; i < node.length; i++)
            pw.writeByte(node[i], null, null);
    }

    /**
      * Reads the fields from the text form, at the offsets of the fields in it.
      */
    private void parseFields()
    {
            // Reads the offsets 0-8, 9-13, 14-18, 19-21, 21-23 and 24-36, skipping positions 8,
            // 13, 18 and 23, so the text must be at least 36 characters long.
            timeLow = java.lang.Long.valueOf(cachedString.substring(0, 8), 16);
            timeMid = parseHex(cachedString, 9, 13);
            timeHiAndVersion = parseHex(cachedString, 14, 18);
                    
            clockSeqHi = parseHex(cachedString, 19, 21);
            clockSeqLow = parseHex(cachedString, 21, 23);
            
            node = new int[6];
            for (int i = 0; i < node.length; i++)
                node[i] = parseHex(cachedString, 24 + i*2, 24 + i*2 + 2);
    }
    
    public int hashCode()
    {
        return hashValue;
    }
    
    /**
      * Two UUIDs are equal if they have the same value.
      *
      * @param o the object to compare to.
      *
      * @return true if the two UUID have the same value.
      */
    public boolean equals(Object o)
    {
        // Compares references rather than contents; this works because every constructor leaves an
        // interned string in cachedString.
        return ((Uuid) o).cachedString == cachedString;
    }

    /**
     * XORs each character with a key that repeats every five positions, so applying the method
     * twice returns the input.
     */
    private static String decodeString(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		for (int i=0; i<len; i++)
		{
			int key;
			switch (i % 5) {
				case 0:  key = 4; break;
				case 1: key = 24; break;
				case 2: key = 47; break;
				case 3: key = 10; break;
				case 4: 
				default: key = 53; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}

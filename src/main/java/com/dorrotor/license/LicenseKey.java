/*
 * Builds and reads 13-byte license keys as text strings. create packs seven five-bit identifier
 * characters, a 13-bit random serial and a 24-bit minute count from a fixed epoch into nine bytes.
 * It appends the first four bytes of digest.d() over those nine, passes all 13 through crypto.c
 * with the secret, and encodes them at five bits per symbol. The two-argument constructor runs
 * isValid and, if it passes, parseKey reverses these steps to fill code, serial and expiration, so
 * key and secret must be set before either call.
 */
package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;
import com.dorrotor.license.Acme.Crypto.i;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** This class provides methods to create, verify, and parse
	licenses.
    */
    
public class LicenseKey
{
	private String	key			= null;
	private String	secret		= null;
	private String	code		= null;
	private Date	expiration	= null;
	/**
	 * Stays -1, like code and expiration staying null, when the key fails isValid or the
	 * no-argument constructor is used.
	 */
	private int 	serial		= -1;
	
	private static final String EMPTY = "";

	public LicenseKey(String key, String secret)
		throws Exception
	{
		this.key = key;
		this.secret = secret;
		// A key that fails the check is not rejected here; the object keeps its unparsed defaults
		// and callers must test isValid themselves.
		if (isValid())
			parseKey();
	}
	
	public LicenseKey() {
	}
	
    /** Creates a new LicenseKey for the given NUID that expires at the current time.
     */
    
	public static LicenseKey create(String nuid, String secret)
		throws Exception
	{
		return create(nuid, new Date(), secret);
	}

    /** Creates a new LicenseKey for the given NUID and expiration date.
     */
     
	public static LicenseKey create(String nuid, Date expiration, String secret)
		throws Exception
	{
		// Translate the NUID into something that can be encoded in 5 bits.
		byte[] code = new byte[5];
		// Uppercasing first keeps lowercase letters, while any other byte except space becomes
		// '_', which packs as 95 - 65 = 30 and still fits five bits.
		nuid = nuid.toUpperCase();
		byte[] nuid_a = nuid.getBytes();
		for (int i=0;i<nuid.length();i++) {
			if ((nuid_a[i] < 'A' && nuid_a[i] != ' ') || nuid_a[i] > 'Z')
				nuid_a[i] = '_';
		}
		nuid = new String(nuid_a);
		
		// Shorter identifiers are padded with spaces (packed as 26) to seven characters, and
		// longer ones are cut to their first seven by packBits.
		if (nuid.length() < 7) {
			String padded = nuid;
			for (int i = 0; i < 7 - nuid.length(); i++)
				padded += " ";
			nuid = padded;
			code = new byte[5];
			LicenseKey.packBits(nuid, code, 7);
		}
		else {
			code = new byte[5];
			LicenseKey.packBits(nuid, code, 7);
		}
		byte[] keybytes = new byte[13];
		int bytecount = 0;
		
		for (int i = 0; i < code.length; i++) {
			keybytes[bytecount++] = code[i];
		}
		// A serial in 0..8191 needs 13 bits; its top five go into the low bits of byte 4, which
		// seven characters (35 bits) leave free, e.g. 8191 ORs 31 into byte 4 and writes 0xFF to
		// byte 5.
		int serial = new SecureRandom().nextInt(8192);
		keybytes[bytecount - 1] |= (serial >> 8);
		keybytes[bytecount++] = (byte)serial;

		Calendar eepoch = new GregorianCalendar(2000, 0, 0, 0, 0, 0);
		// Only the low 24 bits are written below, so the range is 2^24 - 1 minutes after the
		// epoch, which parseKey must build identically.
		int minutes = 
			(int)((expiration.getTime() - eepoch.getTime().getTime()) / 1000 / 60);
		
		for (int i = 0; i < 3; i++) {
			keybytes[bytecount++] = (byte)(minutes >> ((2 - i) * 8));
		}
	
		i digest = new i();
		digest.d(keybytes, 0, bytecount);
		
		// Bytes 9 to 12 hold the first four bytes of digest.d() over bytes 0 to 8, which isValid
		// recomputes and compares.
		for (int i = 0; i < 4; i++)
			keybytes[bytecount++] = digest.d()[i];
		
		// isValid and parseKey call d on an f built from the secret, so both sides must use the
		// same secret string.
		f crypto = new f(secret);
		byte[] encoded = new byte[13];
		crypto.c(keybytes, 0, encoded, 0, 
			13
		);
		keybytes = encoded;
		String key = encode(keybytes);
		
		// Going through the constructor means the returned fields are read back from the key, e.g.
		// "abc" comes back as "ABC" plus four spaces.
		return new LicenseKey(key, secret);
	}


	private void parseKey()
		throws Exception
	{
		if (!isValid())
			throw new IllegalArgumentException(unscramble("") + key + unscramble(""));
			
		byte keybytes[] = decode(key);
		byte decoded[] = new byte[13];
		f crypto = new f(secret);
		crypto.d(keybytes, 0, 
			decoded, 0, 13
		);
		keybytes = decoded;
		int bytecount = 0;
		byte[] code = new byte[5];
		for (int i = 0; i < code.length; i++)
			code[i] = keybytes[bytecount++];
		// Clearing the low five bits keeps the serial's high bits out of the seventh character,
		// e.g. a byte 4 of 0xE5 yields code bits 0xE0 and serial high bits 5.
		code[code.length - 1] &= 0xe0;
		this.code = unpackBits(code, 7);
		// The high bits of the serial share the last code byte.
		serial = ((keybytes[bytecount - 1] << 8) & 8191) | (keybytes[bytecount++] & 0xff);
		int minutes = 0;
		// Rebuilds the big-endian 24-bit count; the & 0xff stops sign extension from a byte of
		// 0x80 or more.
		for (int i = 0; i < 3; i++) {
			minutes |= (keybytes[bytecount++] & 0xff) << ((2 - i) * 8);
		}
		Calendar eepoch = new GregorianCalendar(2000, 0, 0, 0, 0, 0);
		// The 60L and 1000L force long arithmetic so large minute counts do not overflow int.
		expiration = new Date(eepoch.getTime().getTime() + ((minutes * 60L) * 1000L));

	}


    /** Checks that the signature stored in the key matches the digest
        of the key's contents.
        
		@return false if the key is invalid.
        
     */
     
	public boolean isValid()
		throws Exception
	{
		int i;

		byte[] decoded = new byte[13];

		// A malformed key makes decode throw IllegalArgumentException, so isValid throws instead
		// of returning false.
		byte[] keybytes = decode(key);
		f crypto = new f(secret);
		crypto.d(keybytes, 0, decoded, 0, 13);

		int sig = 0;
		// Reads bytes 9 to 12 big-endian into one int for comparison with the recomputed value.
		for (i = 0; i < 4; i++) 
			sig |= (decoded[9 + i] & 0xff) << ((3 - i) * 8);

		i digest = new i();
		digest.d(decoded, 0, 9);
		
		int sig2 = 0;
		for (i = 0; i < 4; i++)
			sig2 |= (digest.d()[i] & 0xff) << ((3 - i) * 8);
		
		return (sig == sig2);
	}

	// Packs the first length characters of s into dest, five bits each.
	private static int packBits(String s, byte[] dest, int length) {
		byte[] source = s.getBytes();
		int bitptr = 0;
		for (int i = 0; i < length; i++) {
			byte c = 0;
			if (source[i] == 32) c = 26;
			else c = (byte)(source[i] - 'A');
			// When the bit offset is 0 to 3 the five bits fit in the current byte; otherwise the
			// top bits go here and the rest start the next byte, e.g. offset 5 stores c >> 2 and
			// then c << 6.
			if ( (bitptr % 8) <= 3) {
				dest[bitptr / 8] |= c << (3 - (bitptr % 8));
			}
			else {
				dest[bitptr / 8] |= c >> ((bitptr % 8) - 3);
				dest[bitptr / 8 + 1] = (byte)(c << (11 - (bitptr % 8)));
			}
			bitptr += 5;
		}
		return bitptr % 8;
	}

	// Reads length five-bit characters back out of source.
	private static String unpackBits(byte[] source, int length) {
		byte[] target = new byte[length];
		int bitptr = 0;
		for (int i = 0; i < target.length; i++) {
			int c = 0;
			if ( (bitptr % 8) <= 3) {
				// Masks off bits belonging to earlier characters before shifting; value 26 becomes
				// '[' below and is turned back into the padding space.
				c = (source[bitptr / 8] & (255 >>> (bitptr % 8))) >>> (3 - (bitptr % 8));
			}
			else {
				c = (source[bitptr / 8] & (255 >>> (bitptr % 8))) << ((bitptr % 8) - 3);
				c |= (bitptr / 8 + 1 < source.length ? source[bitptr / 8 + 1] & 255 : 0) >>> (11 - (bitptr % 8));
			}
			target[i] = (byte)(c + 'A');
			if (target[i] == '[') target[i] = ' ';
			bitptr += 5;
		}
		return new String(target);
	}

    /** Returns the license string.
     */
     
	public String toString()
	{
		return key;
	}
	
    /** Gets the NUID used to generate this key.
     */
     
	public String getCode()
	{
		return code;
	}
	
    /** Gets the serial number of this key.
     */
     
	public int getSerial()
	{
		return serial;
	}
	
    /** Gets the expiration date of this key.
     */
     
	public Date getExpiration()
	{
		return expiration;
	}

	/**
	 * Indexed by a symbol's char code minus 50; -1 marks symbols decode rejects, other entries are
	 * five-bit values.
	 */
	private static final byte[] DECODE_TABLE =
	{
		26, 27, 28, 29, 30, 31, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
		13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
		25, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3,
		4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
		15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25
	};

	private static String encode(byte[] data)
	{
		// Capacity is the number of five-bit symbols needed, e.g. 13 bytes give (104 + 4) / 5 =
		// 21.
		StringBuffer buffer = new StringBuffer((data.length * 8 + 4) / 5);
		int i = 0x0;
		for (int j = 0; j < data.length;)
		{
			// Each pass turns five bytes into eight symbols; leftover low bits are carried in i
			// and, if data ends, emitted zero-padded as a final symbol.
			int k = data[j++] & 0xff;
			buffer.append(unscramble("").charAt(k >> 3));
			i = (k & 7) << 2;
			if (j >= data.length)
			{
				buffer.append(unscramble("").charAt(i));
				break;
			}

			k = data[j++] & 0xff;
			buffer.append(unscramble("").charAt(i | k >> 6));
			buffer.append(unscramble("").charAt(k >> 1 & 0x1f));
			i = (k & 1) << 4;
			if (j >= data.length)
			{
				buffer.append(unscramble("").charAt(i));
				break;
			}

			k = data[j++] & 0xff;
			buffer.append(unscramble("").charAt(i | k >> 4));
			i = (k & 0xf) << 1;
			if (j >= data.length)
			{
				buffer.append(unscramble("").charAt(i));
				break;
			}

			k = data[j++] & 0xff;
			buffer.append(unscramble("").charAt(i | k >> 7));
			buffer.append(unscramble("").charAt(k >> 2 & 0x1f));
			i = (k & 3) << 3;
			if (j >= data.length)
			{
				buffer.append(unscramble("").charAt(i));
				break;
			}

			k = data[j++] & 0xff;
			buffer.append(unscramble("").charAt(i | k >> 5));
			buffer.append(unscramble("").charAt(k & 0x1f));
		}

		return buffer.toString();
	}


	private static byte[] decode(String s)
		throws IllegalArgumentException
	{
		byte decoded[];
		// Remainders 1, 3 and 6 cannot come from any whole byte count, so they are rejected; a
		// 21-symbol key has remainder 5 and decodes to 21 * 5 / 8 = 13 bytes.
		switch (s.length() % 8)
		{
			case 1:
			case 3:
			case 6:
				throw new IllegalArgumentException(unscramble(""));

			default:
				decoded = new byte[(s.length() * 5) / 8];
				break;
		}
		int i = 0x0;
		for (int j = 0; j < decoded.length;)
		{
			int k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte byte0 = (byte)(DECODE_TABLE[k] << 3);
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= DECODE_TABLE[k] >> 2;
			decoded[j++] = byte0;
			byte0 = (byte)((DECODE_TABLE[k] & 3) << 6);
			if (i >= s.length())
			{
				// Nonzero leftover bits are rejected so each byte array has exactly one accepted
				// encoding.
				if (byte0 != 0)
					throw new IllegalArgumentException(unscramble(""));
				break;
			}
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= (byte)(DECODE_TABLE[k] << 1);
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= DECODE_TABLE[k] >> 4;
			decoded[j++] = byte0;
			byte0 = (byte)((DECODE_TABLE[k] & 0xf) << 4);
			if (i >= s.length())
			{
				if (byte0 != 0)
					throw new IllegalArgumentException(unscramble(""));
				break;
			}
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= DECODE_TABLE[k] >> 1;
			decoded[j++] = byte0;
			byte0 = (byte)((DECODE_TABLE[k] & 1) << 7);
			if (i >= s.length())
			{
				if (byte0 != 0)
					throw new IllegalArgumentException(unscramble(""));
				break;
			}
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= (byte)(DECODE_TABLE[k] << 2);
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= DECODE_TABLE[k] >> 3;
			decoded[j++] = byte0;
			byte0 = (byte)((DECODE_TABLE[k] & 7) << 5);
			if (i >= s.length())
			{
				if (byte0 != 0)
					throw new IllegalArgumentException(unscramble(""));
				break;
			}
			k = s.charAt(i++) - 50;
			if (k < 0 || k >= DECODE_TABLE.length ||
				DECODE_TABLE[k] == -1)
				throw new IllegalArgumentException(unscramble(""));
			byte0 |= DECODE_TABLE[k];
			decoded[j++] = byte0;
		}

		return decoded;
	}

	// XOR-decodes an obfuscated string with a fixed five-value key.
	private static String unscramble(String s) {
		char[] c_array = s.toCharArray();
		for(int i=0; i < c_array.length; i++) {
			// The five-value key repeats every five characters, and applying it twice restores the
			// input.
			switch (i % 5) {
				case 0: c_array[i] ^=  94; break;
				case 1: c_array[i] ^=  66; break;
				case 2: c_array[i] ^=   2; break;
				case 3: c_array[i] ^=  51; break;
				default: c_array[i] ^= 12; break;
			}
		}
		return new String(c_array);
	}

}

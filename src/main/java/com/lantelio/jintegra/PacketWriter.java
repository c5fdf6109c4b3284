package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;

final class PacketWriter extends NDRStream {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * global sequence number.
	 */
	static long sequence = 1;
	/**
	 * global sequence lock.
	 */
	static Object sequenceLock = new Object();

	byte[] toByteArray() {
		return out.toByteArray();
	}

	/**
	 * get the next sequence number in the global sequence.
	 */
	long nextSequence() {
		synchronized (sequenceLock) {
			if (sequence == 0xFFFF)
				sequence = 1;
			return sequence++;
		}
	}

	PacketWriter createChild() {
		PacketWriter child = new PacketWriter(littleEndian, logStream);
		child.autoAlign = autoAlign;
		return child;
	}

	PacketWriter createChild(boolean shareContext) {
		if (shareContext == false)
			return createChild();
		PacketWriter child = createChild();
		child.sharedState = sharedState;
		return child;
	}

	PacketWriter(boolean littleEndian, java.io.PrintStream logStream) {
		super(littleEndian, logStream);
	}

	final void alignTo(int boundary) throws java.io.IOException {
		if (autoAlign == false)
			return;
		int n = paddingFor(boundary);
		if (n > 0)
			writeRaw(new byte[n], 0, n, xorDecode("") + n + xorDecode(""));

	}

	final void flush() throws java.io.IOException {
		out.flush();
	}

	static void putShort(byte[] buffer, int index, int value, boolean littleEndian) {
		if (littleEndian) {
			buffer[index] = (byte) ((value >>> 0) & 0xFF);
			buffer[index + 1] = (byte) ((value >>> 8) & 0xFF);
			if (!Dispatch.altFlow)
				return;
		}

		buffer[index] = (byte) ((value >>> 8) & 0xFF);
		buffer[index + 1] = (byte) ((value >>> 0) & 0xFF);
	}

	final void writeRaw(byte[] value, int offset, int length, String logText)
			throws java.io.IOException {
		out.write(value, offset, length);
		position = position + length;
		if (logging != false && logText != null) {
			byte[] copy = new byte[length];
			System.arraycopy(value, offset, copy, 0, length);
			log(xorDecode(""), logText, copy);
		}

	}

	final void writeString(String value, String logText)
			throws java.io.IOException {
		byte[] bytes = value.getBytes();
		out.write(bytes, 0, bytes.length);
		position = position + bytes.length;
		if (logging != false) {
			log(xorDecode(""), logText + ""
					+ bytes.length + "", value);
		}

	}

	final void writeBoolean(boolean value) throws java.io.IOException {
		out.write(value ? 1 : 0);
		position++;
	}

	final void writeLongRaw(long value) throws java.io.IOException {
		java.io.OutputStream out = this.out;
		if (littleEndian) {
			out.write((int) (value >>> 0) & 0xFF);
			out.write((int) (value >>> 8) & 0xFF);
			out.write((int) (value >>> 16) & 0xFF);
			out.write((int) (value >>> 24) & 0xFF);
			out.write((int) (value >>> 32) & 0xFF);
			out.write((int) (value >>> 40) & 0xFF);
			out.write((int) (value >>> 48) & 0xFF);
			out.write((int) (value >>> 56) & 0xFF);
			if (Dispatch.altFlow == false) {
				position += 8;
				return;
			}
		}
		out.write((int) (value >>> 56) & 0xFF);
		out.write((int) (value >>> 48) & 0xFF);
		out.write((int) (value >>> 40) & 0xFF);
		out.write((int) (value >>> 32) & 0xFF);
		out.write((int) (value >>> 24) & 0xFF);
		out.write((int) (value >>> 16) & 0xFF);
		out.write((int) (value >>> 8) & 0xFF);
		out.write((int) (value >>> 0) & 0xFF);
		position += 8;
	}

	final void writeLongAligned(long value) throws java.io.IOException {
		alignTo(8);
		writeLongRaw(value);
	}

	final void writeDecimal(java.math.BigDecimal value, String logText)
			throws java.io.IOException {

		begin(xorDecode("") + logText);

		if (autoAlign)
			alignTo(8);
		writeShort(14, xorDecode(""), xorDecode(""));
		writeByte(value.scale(), xorDecode(""), xorDecode(""));
		if (value.signum() < 0) {
			writeByte(128, xorDecode(""), xorDecode(""));
			if (Dispatch.altFlow)
				writeByte(0, xorDecode(""), xorDecode(""));
		} else
			writeByte(0, xorDecode(""), xorDecode(""));
		java.math.BigDecimal shifted = value.movePointRight(value.scale());
		byte[] bytes = shifted.toBigInteger().abs().toByteArray();
		if (bytes.length > 12 && (bytes.length != 13 || bytes[0] != 0))
			throw new NumberFormatException(Messages
					.translate(
							Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE,
							value, Integer.toString(bytes.length)));
		byte[] buffer = bytes;
		bytes = new byte[12];
		{
			int pos = 0;
			if (buffer[0] == 0)
				pos = 1;
			int len = buffer.length - pos;
			int off = 12 - len;
			if (len != 0)
				System.arraycopy(buffer, pos, bytes, off, len);

		}
		long hi = PacketReader.unpackUint32(false,
				bytes, 0);
		long lo = (PacketReader.unpackUint32(false, bytes, 4) << 32)
				| PacketReader.unpackUint32(false,
						bytes, 8);
		writeUint32(hi, xorDecode(""), xorDecode(""));

		writeAlignedUint64(lo, xorDecode(""), xorDecode(""));
		end();
	}

	final void writeInt(int value, String type, String param)
			throws java.io.IOException {
		java.io.OutputStream out = this.out;
		alignTo(4);
		written: {
			if (littleEndian) {
				out.write((value >>> 0) & 0xFF);
				out.write((value >>> 8) & 0xFF);
				out.write((value >>> 16) & 0xFF);
				out.write((value >>> 24) & 0xFF);
				if (Dispatch.altFlow == false)
					break written;
			}
			out.write((value >>> 24) & 0xFF);
			out.write((value >>> 16) & 0xFF);
			out.write((value >>> 8) & 0xFF);
			out.write((value >>> 0) & 0xFF);
		}
		position += 4;
		if (logging != false) {
			log(type, param, value);
		}

	}

	final void writeShort(int value, String type, String param)
			throws java.io.IOException {
		java.io.OutputStream out = this.out;
		alignTo(2);

		if (littleEndian) {
			out.write((value >>> 0) & 0xFF);
			out.write((value >>> 8) & 0xFF);
			if (Dispatch.altFlow) {
				out.write((value >>> 8) & 0xFF);
				out.write((value >>> 0) & 0xFF);
			}
		} else {
			out.write((value >>> 8) & 0xFF);
			out.write((value >>> 0) & 0xFF);
		}
		position += 2;
		if (logging != false) {
			log(type, param, value);
		}

	}

	final void writeByte(int value, String type, String param)
			throws java.io.IOException {
		out.write(value);
		position++;
		if (logging != false) {
			log(type, param, value);
		}

	}

	final void writeUint32(long value, String type, String param)
			throws java.io.IOException {
		java.io.OutputStream out = this.out;
		alignTo(4);
		written: {
			if (littleEndian) {
				out.write((int) ((value >>> 0) & 0xFF));
				out.write((int) ((value >>> 8) & 0xFF));
				out.write((int) ((value >>> 16) & 0xFF));
				out.write((int) ((value >>> 24) & 0xFF));
				if (Dispatch.altFlow == false)
					break written;
			}
			out.write((int) ((value >>> 24) & 0xFF));
			out.write((int) ((value >>> 16) & 0xFF));
			out.write((int) ((value >>> 8) & 0xFF));
			out.write((int) ((value >>> 0) & 0xFF));
		}
		position += 4;
		if (logging != false) {
			log(type, param, value);
		}

	}

	final void writeUint64(long value, String type, String param)
			throws java.io.IOException {
		java.io.OutputStream out = this.out;
		written: {
			if (littleEndian) {
				out.write((int) ((value >>> 0) & 0xFF));
				out.write((int) ((value >>> 8) & 0xFF));
				out.write((int) ((value >>> 16) & 0xFF));
				out.write((int) ((value >>> 24) & 0xFF));
				out.write((int) ((value >>> 32) & 0xFF));
				out.write((int) ((value >>> 40) & 0xFF));
				out.write((int) ((value >>> 48) & 0xFF));
				out.write((int) ((value >>> 56) & 0xFF));
				if (Dispatch.altFlow == false)
					break written;
			}
			out.write((int) ((value >>> 56) & 0xFF));
			out.write((int) ((value >>> 48) & 0xFF));
			out.write((int) ((value >>> 40) & 0xFF));
			out.write((int) ((value >>> 32) & 0xFF));
			out.write((int) ((value >>> 24) & 0xFF));
			out.write((int) ((value >>> 16) & 0xFF));
			out.write((int) ((value >>> 8) & 0xFF));
			out.write((int) ((value >>> 0) & 0xFF));
		}
		position += 8;
		if (logging != false) {
			log(type, param, value);
		}

	}

	final void writeAlignedUint64(long value, String type, String param)
			throws java.io.IOException {
		alignTo(8);
		writeUint64(value, type, param);
	}

	final void writeAlignedShort(int value, String type, String param)
			throws java.io.IOException {
		writeShort(value, type, param);
	}

	final void writeAlignedByte(int value, String type, String param)
			throws java.io.IOException {
		writeByte(value, type, param);
	}

	final void writeFloat(float value, String type, String param)
			throws java.io.IOException {
		writeInt(Float.floatToIntBits(value), type, param);
	}

	final void writeDouble(double value, String type, String param)
			throws java.io.IOException {
		writeAlignedUint64(Double.doubleToLongBits(value),
				type, param);
	}

	final void writeShortRaw(int value) throws java.io.IOException {
		java.io.OutputStream out = this.out;
		alignTo(2);
		if (littleEndian) {
			out.write((value >>> 0) & 0xFF);
			out.write((value >>> 8) & 0xFF);
			if (Dispatch.altFlow) {
				out.write((value >>> 8) & 0xFF);
				out.write((value >>> 0) & 0xFF);
			}
		} else {
			out.write((value >>> 8) & 0xFF);
			out.write((value >>> 0) & 0xFF);
		}
		position += 2;
	}

	/**
	 * Writes each character as a two-byte unit.
	 */
	final void writeWideString(String value, String logText)
			throws java.io.IOException {
		boolean alt = Dispatch.altFlow;
		int len = value.length();
		int i = 0;
		boolean atCheck = !alt;
		while (true) {
			int unit;
			if (atCheck) {
				if (i < len) {
					atCheck = false;
					continue;
				}
				unit = logging ? 1 : 0;
				if (!alt) {
					if (unit != 0) {
						log(xorDecode(""), logText,
								value);
					}
					return;
				}
			} else {
				unit = value.charAt(i);
			}
			writeShortRaw(unit);
			i++;
			atCheck = true;
		}
	}

	/**
	 * Writes the string as modified UTF-8 behind a two-byte length.
	 */
	final void writeUtf(String value) throws java.io.IOException {
		boolean alt = Dispatch.altFlow;
		java.io.OutputStream out = this.out;
		int len = value.length();
		int utfLength = 0;
		int i = 0;
		boolean atCheck = !alt;
		while (true) {
			int ch;
			if (atCheck) {
				if (i < len) {
					atCheck = false;
					continue;
				}
				ch = utfLength;
				if (!alt) {
					if (ch > 0xFFFF)
						throw new java.io.UTFDataFormatException();
					out.write((utfLength >>> 8) & 0xFF);
					out.write((utfLength >>> 0) & 0xFF);
					int pos = 0;
					boolean atEnd = !alt;
					while (true) {
						if (atEnd) {
							if (pos >= len) {
								position += len + 2;
								return;
							}
							atEnd = false;
							continue;
						}
						char current = value.charAt(pos);
						encoded: {
							if (current >= '\u0001' && current <= '\u007f') {
								out.write(current);
								if (!alt)
									break encoded;
							}
							if (current > '\u07ff') {
								out.write(0xE0 | ((current >> 12) & 0x0F));
								out.write(0x80 | ((current >> 6) & 0x3F));
								out.write(0x80 | ((current >> 0) & 0x3F));
								position += 2;
								if (alt) {
									out.write(0xC0 | ((current >> 6) & 0x1F));
									out.write(0x80 | ((current >> 0) & 0x3F));
									position++;
								}
							} else {
								out.write(0xC0 | ((current >> 6) & 0x1F));
								out.write(0x80 | ((current >> 0) & 0x3F));
								position++;
							}
						}
						pos++;
						atEnd = true;
					}
				}
			} else {
				ch = value.charAt(i);
			}
			counted: {
				if (ch >= 0x1 && ch <= 0x7F) {
					utfLength++;
					if (!alt)
						break counted;
				}
				if (ch > 0x7FF) {
					utfLength += 3;
					if (alt)
						utfLength += 2;
				} else {
					utfLength += 2;
				}
			}
			i++;
			atCheck = true;
		}
	}

	void writeUuid(Uuid value, String logText) throws java.io.IOException {
		value.writeTo(this);
		if (logging != false) {
			log(xorDecode(""), logText,
					value.toString());
		}

	}

	final void writeWideStringCounted(String value, String logText)
			throws java.io.IOException {
		begin(xorDecode("") + logText);
		if (value != null) {
			// the lengths first
			writeUint32(value.length(), xorDecode(""), xorDecode(""));
			writeUint32(value.length() * 2, xorDecode(""), xorDecode(""));
			writeUint32(value.length(), xorDecode(""), xorDecode(""));

			// the data itself
			writeWideString(value, xorDecode(""));
			if (Dispatch.altFlow == false) {
				end();
				return;
			}
		}
		writeUint32(0L, xorDecode(""), xorDecode(""));
		writeUint32(-1L, xorDecode(""), xorDecode(""));
		writeUint32(0L, xorDecode(""), xorDecode(""));
		writeWideString("", xorDecode(""));
		end();
	}

	final void writeDate(java.util.Date value, String logText)
			throws java.io.IOException {
		writeDouble(javaDateToComDate(value), null, null);
		log(xorDecode(""), logText, value + "");
	}

	/**
	 * Pads to a multiple of n, aligned or not.
	 */
	void align(int n) throws java.io.IOException { int pad = paddingFor(n); writeRaw(new byte[pad], 0, pad, null); }
	void setResponseMode(boolean b) { }
	void logPacket(byte[] b) { logValue(null, null, b); }
	void writePointer(String t, String p) throws java.io.IOException { writeUint32(nextReferentId(), t, p); }
	void reserve(int n) { position += n; }

	/**
	 * Simple XOR decoder for obfuscating string constants.
	 * 
	 */
	private static String xorDecode(String s) {
		char[] b = s.toCharArray();
		final int m = b.length;
		for (int i = 0; i < m; i++)
			b[i] = (char) (b[i] ^ ("ce'%k".charAt(i % 5)));
		return new String(b);
	}
}

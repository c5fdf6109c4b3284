/*
 * Models one protocol data unit tied to an AuthBase connection and a request id. The reading
 * constructor parses an incoming unit from a PacketReader: it skips fixed header bytes and
 * requires message type 3. It then reads a block of length fields and, after them, the owner,
 * client and service names, the payload, the trailer and, in the newer layout, an extra client
 * trailer, closing three nested begin sections. writeTo emits the outgoing form and then the
 * connection's authentication data, recording that data's length in size.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class Pdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

	AuthBase connection;
	int size;
	long requestId;
	byte trailer[];
	String ownerName;
	String clientName;
	String serviceName;
	byte payload[];

	int getSize() {
		return size;
	}

	Pdu(AuthBase connection, long requestId) {
		this.connection = connection;
		this.requestId = requestId;
	}

	/**
	 * Fields are read in wire order, and each begin is matched by one of the three end calls at
	 * the bottom. For a message type other than 3, the constructor logs and returns with every
	 * field left at its default.
	 */
	Pdu(PacketReader in, RpcHeader rpch) throws IOException {
		in.begin(decrypt(""));
		in.readFully(new byte[4], decrypt(""));
		in.begin(decrypt(""));
		in.readUnsignedByte(decrypt(""), decrypt(""));
		in.readUnsignedByte(decrypt(""), decrypt(""));
		in.readUnsignedByte(decrypt(""), decrypt(""));
		in.readUnsignedByte(decrypt(""), decrypt(""));
		in.readUint32(decrypt(""), decrypt(""));
		in.begin(decrypt(""));
		in.readFully(new byte[8], decrypt(""));
		long messageType = in.readUint32(decrypt(""), decrypt(""));
		if (messageType != 3) {
			Log.logError(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU,
					Long.toString(messageType)));
			return;
		}
		// Each of the five lengths is followed by a short and a 32-bit value; only the value after
		// ownerLength is kept, as nameFormat.
		int dataLength = in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUint32(decrypt(""), decrypt(""));
		int trailerLength = in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUint32(decrypt(""), decrypt(""));
		int ownerLength = in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUnsignedShort(decrypt(""), decrypt(""));
		long nameFormat = in.readUint32(decrypt(""), decrypt(""));
		int clientLength = in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUint32(decrypt(""), decrypt(""));
		int serviceLength = in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUnsignedShort(decrypt(""), decrypt(""));
		in.readUint32(decrypt(""), decrypt(""));
		// A nameFormat of 52 marks the older layout, which has no client-trailer block; the extra
		// word then stays 0, so the names are always read with readFixedString.
		boolean pre11StyleNames = nameFormat == 52;
		if (pre11StyleNames) {
			Log.log(3, decrypt(""));
		}
		int clientTrailerLength = 0;
		boolean clientNdrUnicode = true;
		long dataRepresentationExtra = 0;
		if (!pre11StyleNames) {
			clientTrailerLength = in.readUnsignedShort(
					decrypt(""), decrypt(""));
			in.readUnsignedShort(decrypt(""), decrypt(""));
			in.readUint32(decrypt(""), decrypt(""));
			dataRepresentationExtra = in.readUint32(
					decrypt(""), decrypt(""));
			// Bit 0 of the extra word selects wide characters: a value of 1 makes clientNdrUnicode
			// false, so a 12-byte owner is read as 6 wide chars.
			clientNdrUnicode = (dataRepresentationExtra & 1) == 0;
		}

		// Bit 25 (33554432) adds an 8-byte field before the names, which is read and discarded; it
		// can only be set in the newer layout.
		if ((dataRepresentationExtra & 33554432) != 0) {
			in.readFixedString(8, decrypt(""));
		}
		// the flag selects between single-byte and wide-character names
		ownerName = clientNdrUnicode ? in.readFixedString(ownerLength,
				decrypt("")) : in.readWideChars(decrypt(""),
				(ownerLength / 2));
		clientName = clientNdrUnicode ? in.readFixedString(clientLength,
				decrypt("")) : in.readWideChars(decrypt(""),
				(clientLength / 2));

		serviceName = clientNdrUnicode ? in.readFixedString(serviceLength,
				decrypt("")) : in.readWideChars(decrypt(""),
				(serviceLength / 2));

		// The arrays are sized straight from the header lengths, so a length of 0 gives an empty
		// array.
		payload = new byte[dataLength];
		in.readFully(payload, decrypt(""));
		trailer = new byte[trailerLength];
		in.readFully(trailer, decrypt(""));
		if (!pre11StyleNames)
			in.readFully(new byte[clientTrailerLength], decrypt(""));
		in.end();
		in.end();
		in.end();
	}

	/**
	 * Measures the authentication data by the writer's position before and after writeAuthData;
	 * positions 40 and 56 give a size of 16.
	 */
	final void writeTo(PacketWriter out) throws IOException {
		out.begin(decrypt(""));
		// The header values come from this object's IRpcCommonHeader view obtained through
		// InternalInstanciator, not from Pdu's own fields.
		IRpcCommonHeader rpch = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		RpcHeader header = new RpcHeader(rpch.getValue(8), rpch.getValue(26), 0L);
		header.writeTo(out);
		out.writeRaw(new byte[8], 0, 8, decrypt(""));
		out.begin(decrypt(""));
		out.writeByte(10, decrypt(""), decrypt(""));
		out.writeByte(2, decrypt(""), decrypt(""));
		out.writeByte(0, decrypt(""), decrypt(""));
		out.writeByte(0, decrypt(""), decrypt(""));
		out.writeUint32(requestId, decrypt(""), decrypt(""));
		int aDataSize = out.getPosition();
		connection.writeAuthData(out);
		size = out.getPosition() - aDataSize;
		// The two end calls close this method's two begin sections in reverse order.
		out.end();
		out.end();
	}

	// Decodes the XOR-masked string constants of this class.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 122;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 34;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

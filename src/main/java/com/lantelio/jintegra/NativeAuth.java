/*
 * Runs a native challenge-response login over the packet stream. writeTo sends the negotiate
 * message made by native code, readFrom stores the peer's challenge in buffer, and writeAuthData
 * hands that challenge back to native code and sends the authenticate message it returns. The
 * calls therefore have to come in that order, because only readFrom sets buffer.
 * ensureLibraryLoaded tries to load the native library once for the class and reports that first
 * result on every later call.
 */
package com.lantelio.jintegra;

import java.io.IOException;

public final class NativeAuth extends AuthBase
{
	public long context;
	private byte[] buffer;

	private static boolean loaded;
	private static boolean libraryLoaded;

	public String toString()
	{
		return xorDecode("");
	}

	public int hashCode()
	{
		return xorDecode("").hashCode();
	}

	public boolean equals(Object other)
	{
		// All NativeAuth instances are equal whatever their state, and hashCode stays consistent
		// with that because it reads no instance field.
		return other instanceof NativeAuth;
	}

    void writeTo(PacketWriter outgoing) throws IOException
    {
        outgoing.begin(xorDecode(""));
        byte[] message = getNegociateMessage();
        // A null from native code means the native service could not start, and it is reported as
        // an unchecked exception, not as an IOException.
        if (message == null) throw new RuntimeException(Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        outgoing.writeRaw(message, 0, message.length, xorDecode(""));
        outgoing.end();
    }

	void readFrom(PacketReader incoming) throws IOException
    {
        int length = incoming.available();
        if (length < 0) throw new IOException("Invalid challenge length: " + length);
        // The first allocation is capped at 8192 bytes, so a large reported length does not
        // reserve memory before any data has arrived.
        byte[] data = new byte[Math.min(length, 8192)];
        int read = 0;
        while (read < length)
        {
            byte[] chunk = new byte[Math.min(length - read, 8192)];
            incoming.readFully(chunk, xorDecode(""));
            if (read + chunk.length > data.length)
            {
                // Capacity doubles but never passes length, and long arithmetic keeps the doubling
                // from overflowing int. For length 20000: the first chunk fills 8192, the second
                // grows the array to 16384, and the last 3616 bytes grow it to min(20000, 32768) =
                // 20000.
                byte[] grown = new byte[(int) Math.min((long) length, Math.max((long) data.length * 2, (long) read + chunk.length))];
                System.arraycopy(data, 0, grown, 0, read);
                data = grown;
            }
            System.arraycopy(chunk, 0, data, read, chunk.length);
            read += chunk.length;
        }
        buffer = data;
	}

	void writeAuthData(PacketWriter outgoing) throws IOException
    {
        outgoing.begin(xorDecode(""));
        // buffer is null until readFrom has run, and in that case null is what native code
        // receives.
        byte[] message = getAuthenticateMessage(buffer);
        if (message == null) throw new RuntimeException(Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        outgoing.writeRaw(message, 0, message.length, xorDecode(""));
        outgoing.end();
	}

    native void release();
	native byte[] getNegociateMessage();
	native byte[] getAuthenticateMessage(byte[] challenge);

	static synchronized boolean ensureLibraryLoaded()
	{
		if (!loaded)
		{
			// Setting loaded before the attempt means a failed load is not retried, so
			// libraryLoaded stays false for the rest of the run.
			loaded = true;
			try
			{
				System.loadLibrary(xorDecode(""));
				Log.log(3, xorDecode(""));
				libraryLoaded = true;
			}
			catch (Throwable t)
			{
				Log.log(1, Messages.translate(Messages.FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY, t));
			}
		}

		return libraryLoaded;
	}

	/**
	 * XORs the character at index i with one of five constants picked by i % 5. Applying it twice
	 * gives back the input.
	 */
	private static String xorDecode(String str) {
		char[] data = str.toCharArray();
		for (int i = 0, n = data.length; i < n; i++) {
			int j = i;
			data[j] ^= ((i % 5) == 0 ? 0x3C: (i % 5) == 1 ? 0x7B: (i % 5) == 2 ? 0x21: (i % 5) == 3 ? 0x07: 0x7E);
		}
		return new String(data);
	}
}

package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements the DCOM command RemRelease
 */
class RemRelease extends Rpc {

	// reference counts to release, keyed by interface Uuid
	Hashtable refCounts;
	
	/**
	 * Creates a release request
	 * @param iids A table mapping each interface Uuid to the number of references to release.
	 */
	RemRelease(Hashtable iids) {
		this.refCounts=iids;
	}

	RemRelease(Uuid iid, int refsToRelease) {
		this.refCounts = new java.util.Hashtable();
		this.refCounts.put(iid,new Accumulator(refsToRelease));
	}

	String getOperationName() {
		return decrypt("");
	}

	/**
	 * Write the body of the packet.
	 */
	void writeBody(PacketWriter stream) throws IOException {
		// write the header
		stream.begin(decrypt(""));
		writeHeader(stream);
		stream.writeShort(refCounts.size(), decrypt(""), decrypt(""));

		// write the array pointer
		stream.writeUint32(refCounts.size(), decrypt(""), decrypt(""));

		// write the array of interface references
		stream.begin(decrypt(""));

		Log.log(3, decrypt("")+refCounts.size()+decrypt(""));

		Enumeration e = refCounts.keys();
		while (e.hasMoreElements()) {
			Uuid iid = (Uuid)e.nextElement();
			int rc = ((Accumulator)refCounts.get(iid)).total;

			Log.log(3, decrypt("")+rc+decrypt("")+iid);

			// write iid
			stream.writeUuid(iid, decrypt(""));
			// write public refs to release
			stream.writeUint32(rc, decrypt(""), decrypt(""));
			// write private refs to release
			stream.writeUint32(0, decrypt(""), decrypt(""));
		}
		stream.end();
		stream.end();
	}

	void readBody(PacketReader stream) throws IOException {
		// read the header
		stream.begin(decrypt(""));

		// read the response header
		readResponseHeader(stream);

		stream.end();
	}

	int getOpnum() {
		return 5;
	}
	
	private static String decrypt(String s)
	  {
	    char[] chars = s.toCharArray();
	    int length = chars.length;
	    for (int index = 0; index < length; index++)
	    {
	      int i = index;
	      char c = chars[index];
	      
	      int mod5 = i % 5;
	      int key;
	      switch (mod5)
	      {
	      case 0: 
	        key = 26;
	        
	        break;
	      case 1: 
	        key = 115;
	        
	        break;
	      case 2: 
	        key = 113;
	        
	        break;
	      case 3: 
	        key = 62;
	        
	        break;
	      default: 
	        key = 77;
	      }
	      chars[i] = ((char)(c ^ key));
	    }
	    return new String(chars);
	  }
}

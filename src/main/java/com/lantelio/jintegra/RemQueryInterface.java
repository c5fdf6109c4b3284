package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Implements the DCOM command RemQueryInterface
 */
class RemQueryInterface extends Rpc {

	Uuid ipid;
	Uuid iid;
	StdObjRef interfaceRef;

	/**
	 * Return the interface reference which is returned by the response of this request.
	 */
	StdObjRef getInterfaceRef() {
		return interfaceRef;
	}

	/**
	 * Creates a RemQueryInterface request.
	 * @param ipid The IPID for a COM object on which a QueryInterface needs to be performed.
	 * @param iid The IID of the interface to be queried for.
	 */
	RemQueryInterface(Uuid ipid,Uuid iid) {
		this.ipid = ipid;
		this.iid = iid;
	}

	String getOperationName() {
		return decrypt("");
	}

	void writeBody(PacketWriter stream) throws IOException {
		stream.begin(decrypt(""));
		// Write the REQUEST packet header
		writeHeader(stream);
		// Write the Ipid (The interface which should be queried for.)
		stream.writeUuid(ipid, decrypt(""));
		stream.writeUint32(0x1e, decrypt(""), decrypt(""));
		// The number of interfaces being queried for
		stream.writeShort(1, decrypt(""), decrypt(""));
		stream.begin(decrypt(""));

		// [size_is][in] The length of the Iids array...
		stream.writeUint32(1,decrypt(""),decrypt(""));
		// The actual iid itself.
		stream.writeUuid(iid, decrypt(""));
		stream.end();
	}

	void readBody(PacketReader stream) throws IOException {
		stream.begin(decrypt(""));
		readResponseHeader(stream);

		stream.begin(decrypt(""));

		// Read the pointer to the (1st) IUnknown result
		if (stream.readUint32(decrypt(""), decrypt("")) == 0) {
			StringBuffer buf = new StringBuffer();
			int avail = stream.available();
			for (int x=0;x<avail;x++) buf.append(Integer.toHexString(stream.readByte(null,null))+" ");
			Log.logError(Messages.translate(Messages.NO_QI_RESULT,buf));
			throw new RuntimeException(Messages.NO_QI_RESULTS_IN_RESPONSE);
		}

		// Read the hresult associated with the first IUnknown result
		long iunknownresult = stream.readUint32(decrypt(""), decrypt(""));

		// Read the resulting ObjRef
		if (iunknownresult == 1) {
			long hr = stream.readUint32(decrypt(""), decrypt(""));
			if (hr != 0) {
				Log.logError(decrypt("")+hr);
				return;
			}

			stream.alignTo(8);

			interfaceRef = new StdObjRef(stream);

			Log.log(3,decrypt("")+interfaceRef);
		}

		stream.end();

		// Overall hresult
		stream.readUint32(decrypt(""), decrypt(""));

		stream.end();
	}

	int getOpnum() {
		return 3;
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
	        key = 77;
	        
	        break;
	      case 1: 
	        key = 58;
	        
	        break;
	      case 2: 
	        key = 98;
	        
	        break;
	      case 3: 
	        key = 79;
	        
	        break;
	      default: 
	        key = 21;
	      }
	      chars[i] = ((char)(c ^ key));
	    }
	    return new String(chars);
	  }
}

package com.lantelio.jintegra;

import java.io.IOException;

class RemoteActivation extends Rpc {

	private Uuid iid;
	private Uuid clsid;
	private long oxid;
	private Uuid ipid;
	private StdObjRef objRef;
	private BindingList protseqs;
	private static boolean silent = PlatformFlags.isSilent();
	int serverMajorVersion;
	int serverMinorVersion;

	/**
	 * Get the Object exporter ID.
	 */
	long getOxid() {
		return oxid;
	}

	/**
	 * Get the interface pointer ID for the response of this request.
	 */
	Uuid getIpid() {
		return ipid;
	}

	/**
	 * Get the ObjRef for the activated CLSID.
	 */
	StdObjRef getObjRef() {
		return objRef;
	}

	/**
	 * Get the protocol sequences in the activated CLSIDs binding list.
	 */
	BindingList getProtseqs() {
		return protseqs;
	}

	/**
	 * Creates a CoCreateInstance() type request.
	 * @param clsid - the clsid to create.
	 * @param iid - the iid of the interface to create.
	 */
	RemoteActivation(Uuid clsid, Uuid iid) {
		this.clsid = clsid;
		this.iid = iid;
	}

	String getOperationName() {
		return decrypt("");
	}

	/**
	 * Writes the alternative layout of the request body, used when the platform flag is set.
	 */
	void writePlain(PacketWriter stream) throws IOException {
		// Activation blob, layer 1
		stream.begin(decrypt(""));
		writeHeader(stream);
		stream.writeUuid(clsid, decrypt(""));
		stream.begin(decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.end();
		stream.begin(decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.end();

		// Activation blob, layer 2
		AuthBase auth = AuthBase.current();
		long layer2blobLength = (auth!=null?auth.getAuthLength():1);

		stream.writeUint32(layer2blobLength, decrypt(""), decrypt(""));
		{
			stream.writeUint32(-1, decrypt(""), decrypt(""));

			stream.writeUint32(1, decrypt(""), decrypt(""));
			stream.writeUuid(iid, decrypt(""));

			stream.writeShort(1, decrypt(""), decrypt(""));
			stream.begin(decrypt(""));
			stream.writeUint32(1, decrypt(""), decrypt(""));
			stream.writeShort(7, decrypt(""), decrypt(""));
		}
		stream.end();
	}

	/**
	 * Writes the body of the RemoteActivation request.
	 */
	void writeBody(PacketWriter stream) throws IOException {
		if (silent) {
			Log.log(3,decrypt(""));
			writePlain(stream);
			return;
		}
		// Activation info
		stream.begin(decrypt(""));
		writeHeader(stream);
		stream.writeUuid(clsid, decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		AuthBase auth = AuthBase.current();
		long layer2blobLength = (auth instanceof NullAuth ? 1 : auth.getAuthLength());
		stream.writeUint32(layer2blobLength, decrypt(""), decrypt(""));
		stream.writeUint32(0, decrypt(""), decrypt(""));
		stream.writeUint32(1, decrypt(""), decrypt(""));
		stream.writeUint32(stream.nextReferentId(), decrypt(""),
			decrypt(""));
		stream.writeUint32(1, decrypt(""), decrypt(""));

		stream.writeUuid(iid, decrypt(""));
		stream.writeShort(1, decrypt(""), decrypt(""));
		stream.writeUint32(1, decrypt(""), decrypt(""));
		stream.writeUint32(7, decrypt(""), decrypt(""));
		stream.end();
	}

	/**
	 * Reads the RemoteActivation response.
	 */
	void readBody(PacketReader stream) throws IOException, AutomationException {
		stream.begin(decrypt(""));

		readResponseHeader(stream);

		oxid = stream.readAlignedLong(decrypt(""),decrypt(""));

		// Binding list, present only when its pointer is not null
		if (stream.readUint32(decrypt(""), decrypt(""))!=0) {
			stream.readUint32(decrypt(""), decrypt(""));
			protseqs = new BindingList(stream);
		}

		ipid = stream.readUuid(decrypt(""), decrypt(""));
		stream.readUint32(decrypt(""), decrypt(""));
		stream.begin(decrypt(""));
		serverMajorVersion = stream.readUnsignedShort(decrypt(""),decrypt(""));
		serverMinorVersion= stream.readUnsignedShort(decrypt(""),decrypt(""));
		Log.log(3, decrypt("")+serverMajorVersion+""+serverMinorVersion);

		stream.end();

		// HRESULT
		long hr = stream.readUint32(decrypt(""), decrypt(""));
		if (hr != 0)
			throw new AutomationException(hr);

		stream.readUint32(decrypt(""), decrypt(""));

		stream.readUint32(decrypt(""), decrypt(""));

		// Read ObjRef
		objRef = new StdObjRef(false,stream);

		stream.readUint32(decrypt(""), decrypt(""));

		stream.readUint32(decrypt(""), decrypt(""));

		stream.end();
	}

	int getOpnum() {
		return 0;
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
	        key = 85;
	        
	        break;
	      case 1: 
	        key = 30;
	        
	        break;
	      case 2: 
	        key = 77;
	        
	        break;
	      case 3: 
	        key = 55;
	        
	        break;
	      default: 
	        key = 114;
	      }
	      chars[i] = ((char)(c ^ key));
	    }
	    return new String(chars);
	  }
}

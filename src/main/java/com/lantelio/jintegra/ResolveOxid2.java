package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxid2 extends Rpc {

	private Uuid ipid;
	private BindingList protseqs;
	long setId;
	
	String getOperationName() {
		return decrypt("");
	}
	
	/**
	 * Get the interface pointer ID for the response of this request.
	 */
	Uuid getIpid() {
		return ipid;
	}

	/**
	 * Get the protocol sequences in the resolved binding list.
	 */
	BindingList getProtseqs() {
		return protseqs;
	}
	
	ResolveOxid2(long setId) {
		this.setId=setId;
	}
	
	void writeBody(PacketWriter stream) throws IOException {
		stream.begin(decrypt(""));
		/*
		   [in] Oxid                             oxid,
		   [in] protseq_id requestedProtSeqs,
		*/
		stream.writeUint64(setId,decrypt(""),decrypt(""));
		// requested protseqs (conformance)
		stream.writeShort(1, decrypt(""), decrypt(""));
		// requested protseqs (pointer)
		stream.writeUint32(1,decrypt(""),decrypt(""));
		// requested protseqs (array element)
        stream.writeShort(7, decrypt(""), decrypt(""));
        stream.end();
	}
	
	void readBody(PacketReader stream) throws IOException {
		stream.begin(decrypt(""));
		// dual string array ptr
		if (stream.readUint32(decrypt(""), decrypt(""))==0)
			throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
		
		stream.readUint32(decrypt(""), decrypt(""));
		protseqs = new BindingList(stream);
        
		// ipid of the remunknown for this oxid
		ipid = stream.readUuid(decrypt(""),decrypt(""));
		
		// authn hint
		stream.readUint32(decrypt(""), decrypt(""));
        stream.begin(decrypt(""));
		
        stream.readUnsignedShort(decrypt(""), decrypt(""));
        stream.readUnsignedShort(decrypt(""), decrypt(""));
        stream.end();
        // Result
        stream.readUint32(decrypt(""), decrypt(""));
		stream.end();
	}

	int getOpnum() {
		return 4;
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
	        key = 33;
	        
	        break;
	      case 1: 
	        key = 61;
	        
	        break;
	      case 2: 
	        key = 109;
	        
	        break;
	      case 3: 
	        key = 105;
	        
	        break;
	      default: 
	        key = 83;
	      }
	      chars[i] = ((char)(c ^ key));
	    }
	    return new String(chars);
	  }
}

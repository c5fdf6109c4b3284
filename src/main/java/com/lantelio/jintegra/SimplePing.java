/*
 * Builds a ping request whose body holds only the 64-bit set id given to the constructor, sent as
 * operation number 1.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SimplePing extends Rpc {
	long setId;

	SimplePing(long setId) {
		this.setId=setId;
	}
	
	String getOperationName() {
		return decrypt("");
	}
	
	void writeBody(PacketWriter stream) throws IOException {
		// The set id is the only body field, framed by the begin and end calls.
		stream.begin(decrypt(""));
		stream.writeUint64(setId,decrypt(""),decrypt(""));
		stream.end();
	}
	
	/**
	 * Nothing is read from the reply, so no response data is kept.
	 */
	void readBody(PacketReader stream) throws IOException {
	}

	int getOpnum() {
		return 1;
	}
	
	/**
	 * XORs each character with a key that repeats every five positions; for example, index 7 gives
	 * 7 % 5 = 2 and key 114.
	 */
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
	        key = 76;
	        
	        break;
	      case 1: 
	        key = 62;
	        
	        break;
	      case 2: 
	        key = 114;
	        
	        break;
	      case 3: 
	        key = 125;
	        
	        break;
	      default: 
	        key = 87;
	      }
	      chars[i] = ((char)(c ^ key));
	    }
	    return new String(chars);
	  }
}

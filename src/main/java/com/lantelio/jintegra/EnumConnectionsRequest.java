/*
 * Builds a request for operation number 7 that writes only the standard RPC header, and parses the
 * reply into a single StdObjRef. readBody opens two nested sections and reads a count. If that
 * count is zero it logs and throws a RuntimeException; otherwise it reads the object reference and
 * closes both sections. getRef gives a result only after readBody has succeeded.
 */
package com.lantelio.jintegra;

class EnumConnectionsRequest extends Rpc{
  StdObjRef ref;

  StdObjRef getRef() {
    return ref;
  }

  String getOperationName() {
    return decrypt("");
  }

  void writeBody(PacketWriter str) throws java.io.IOException {
    str.begin(decrypt(""));
    writeHeader(str);
    str.end();
  }

  void readBody(PacketReader str) throws java.io.IOException {
    str.begin(decrypt(""));
    readResponseHeader(str);
    str.begin(decrypt(""));
    // This will be 0 if no connection points are returned
    long size = str.readUint32(decrypt(""),decrypt(""));
    if (size == 0) {
      // In the zero case a second 32-bit value is read only so it can go into the error log; if
      // that read fails, size stays 0 and the RuntimeException below is still thrown.
      try {
          size = str.readUint32(decrypt(""),decrypt(""));
      }
      catch(java.io.IOException e) {
        //Dont really care if we get exception
      }
      Log.logError(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS , Long.toString(size)));
      throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);
    }
    ref = new StdObjRef(false,str);
    str.end();
    str.end();
  }

  int getOpnum() {
    return 7;
  }

  // Decodes an obfuscated string literal
    static private String decrypt(String str)
  {
    char[] chars = str.toCharArray();

    // XORs each character with a key that cycles through five values by position, so index 7 uses
    // the index-2 key 85; applying it twice gives back the input.
    for(int i=0;i<chars.length;i++)
    {
     int key;
     switch (i % 5) {
       case 0: key = 50; break;
       case 1: key = 123; break;
       case 2: key = 85; break;
       case 3: key = 33; break;
       default: key = 79; break;
     }
     chars[i] ^= key;
    }
    return new String(chars);
  }

}

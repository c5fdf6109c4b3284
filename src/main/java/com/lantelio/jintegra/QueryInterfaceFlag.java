/*
 * Sends an interface UUID after the standard header as operation 3 and records whether the reply's
 * 32-bit result was zero. isConnected reflects only the most recent readBody and is false before
 * any reply.
 */
package com.lantelio.jintegra;

class QueryInterfaceFlag extends Rpc {
  Uuid iid;

  boolean connected = false;


  boolean isConnected() {
    return connected;
  }

  QueryInterfaceFlag(Uuid pIID) {
    iid = pIID;
  }

  String getOperationName() {
    return decrypt("");
  }

  void writeBody(PacketWriter str) throws java.io.IOException {
    str.begin(decrypt(""));
    this.writeHeader(str);
    str.writeUuid(iid,decrypt(""));
    str.end();
  }

  void readBody(PacketReader str) throws java.io.IOException {
    str.begin(decrypt(""));
    readResponseHeader(str);
    long result = str.readUint32(decrypt(""),decrypt(""));
    // Any nonzero result, whatever its value, counts as not connected; nothing is thrown.
    if(result!=0)
      connected=false;
    else
      connected=true;

    str.end();
  }

  int getOpnum() {
    return 3;
  }

  // Decodes an obfuscated string literal
  static private String decrypt(String str)
  {
    char[] chars = str.toCharArray();

    for(int i=0;i<chars.length;i++)
    {
     int key;
     switch (i % 5) {
       case 0: key = 29; break;
       case 1: key = 17; break;
       case 2: key = 99; break;
       case 3: key = 85; break;
       default: key = 77; break;
     }
     chars[i] ^= key;
    }
    return new String(chars);
  }

}

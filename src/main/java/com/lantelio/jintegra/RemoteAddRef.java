/*
 * Builds operation 4 to add references to one interface. After the header the body holds a count
 * of 1, a pointer value of 1, and one entry made of the interface UUID, the reference count and a
 * zero. readBody checks the single result in the reply, and a nonzero value is logged and thrown
 * as an AutomationException.
 */
package com.lantelio.jintegra;

class RemoteAddRef extends Rpc{
  Uuid iid;
  int refs;

  RemoteAddRef(Uuid iid, int refs)
  {
    this.iid = iid;
    this.refs=refs;
  }

  String getOperationName() {
    return decrypt("");
  }

  void writeBody(PacketWriter str) throws java.io.IOException {
    str.begin(decrypt(""));
    writeHeader(str);
    // The entry count of 1 must match the single entry written below.
    str.writeShort(1, decrypt(""),decrypt(""));
    str.writeUint32(1L, decrypt(""),decrypt(""));
    str.begin(decrypt(""));
    Log.log(3,decrypt("") + refs + decrypt("")+iid);
    str.writeUuid(iid,decrypt(""));
    str.writeUint32(refs,decrypt(""),decrypt(""));
    str.writeUint32(0l,decrypt(""),decrypt(""));
    str.end();
    str.end();
  }

  void readBody(PacketReader str) throws java.io.IOException{
    str.begin(decrypt(""));
    readResponseHeader(str);
    // One 32-bit value before the result section is read and skipped.
    str.readUint32(decrypt(""),decrypt(""));
    str.begin(decrypt(""));
    long hresult =str.readUint32(decrypt(""),decrypt(""));
      // A nonzero result aborts the call here, so both end calls are skipped.
      if(hresult!=0)
      {
        Log.logError(Messages.translate(Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF ,Long.toString(hresult)));
        throw new AutomationException(hresult);
      }
    str.end();
    str.end();
}
  int getOpnum() {
    return 4;
  }

  // Decodes an obfuscated string literal
  static private String decrypt(String str)
  {
    char[] chars = str.toCharArray();

    for(int i=0;i<chars.length;i++)
    {
     int key;
     switch (i % 5) {
       case 0: key = 15; break;
       case 1: key = 51; break;
       case 2: key = 69; break;
       case 3: key = 2; break;
       default: key = 106; break;
     }
     chars[i] ^= key;
    }
    return new String(chars);
  }
}

/*
 * Sends operation 3 with a count written after the standard header. The reply holds an array of
 * cookies followed by the same number of StdObjRef entries, which are parsed into objrefs. The
 * constructor only stores the count, writeBody writes it, and each readBody call replaces objrefs.
 */
package com.lantelio.jintegra;

class ObjRefArrayRequest extends Rpc{
    int count ;
    java.util.Vector objrefs;

    ObjRefArrayRequest(int pCount) throws java.io.IOException{
      count = pCount;
    }

    String getOperationName() {
      return decrypt("");
    }

    void writeBody(PacketWriter str) throws java.io.IOException {
      str.begin(decrypt(""));
      this.writeHeader(str);
      str.writeUint32(count,decrypt(""),decrypt(""));
      str.end();
    }

    void readBody(PacketReader str) throws java.io.IOException{
      str.begin(decrypt(""));
      readResponseHeader(str);
      str.readUint32(decrypt(""),decrypt(""));
      str.readUint32(decrypt(""),decrypt(""));
      // The two 32-bit values just before this are read and dropped; this third one is the element
      // count that both loops below use.
      long arraysize = str.readUint32(decrypt(""),decrypt(""));
      // readUint32 yields a long, so this check keeps the count within int range; a value such as
      // 2147483648 raises an IOException carrying the count.
      if (arraysize < 0 || arraysize > Integer.MAX_VALUE) {
        throw new java.io.IOException(Long.toString(arraysize));
      }
      //array of cookies
      java.util.Vector cookies = new java.util.Vector();
      //and their corresponding stdobjrefs
      objrefs = new java.util.Vector();

      // Each cookie entry is two 32-bit values, and only the second is kept; cookies is local, so
      // only objrefs outlives this method.
      for(long i = 0;i<arraysize;i++)
      {
          str.readUint32(decrypt(""),decrypt(""));
          cookies.addElement(new Long(str.readUint32(decrypt(""),decrypt(""))));
      }
      // All references follow all cookies, so these two loops must stay in this order to match the
      // layout being read.
      for(long i = 0;i<arraysize;i++)
      {
         objrefs.addElement(new StdObjRef(false,false,str));
      }
      // Two trailing 32-bit values are consumed so that end() is reached at the right position.
      str.readUint32(decrypt(""),decrypt(""));
      str.readUint32(decrypt(""),decrypt(""));
      str.end();
    }

    int getOpnum() {
      return 3;
    }

  // Decodes an obfuscated string literal
  static private String decrypt(String str)
  {
    char[] chars = str.toCharArray();

    // Same cycle-of-five XOR scheme, with this class's own key values.
    for(int i=0;i<chars.length;i++)
    {
     int key;
     switch (i % 5) {
       case 0: key = 118; break;
       case 1: key = 98; break;
       case 2: key = 120; break;
       case 3: key = 122; break;
       default: key = 55; break;
     }
     chars[i] ^= key;
    }
    return new String(chars);
  }

}

/*
 * Carries lists of object IDs to add and to remove, tied to a refId and a sequence number, as
 * operation 2. writeBody writes the two counts and two pointer-prefixed arrays of 64-bit IDs.
 * readRefLists parses that same layout back into fresh add and del vectors, and readBody reads the
 * reply's refId, ping backoff factor and status. writeRelease writes a short body of refId, a zero
 * short and a status given by the caller.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

class ObjectSetChanges extends Rpc {
  /**
   * Both vectors hold Long elements; writeBody casts every element to Long, so any other type
   * fails there.
   */
  Vector del ;
  Vector add ;
  long refId = 0L;
  int pingBackoffFactor ;
  long status ;
  int sequenceNum ;

  public Vector getAdd() {
    return add;
  }

  public Vector getDel() {
    return del;
  }

  long getRefId() {
    return refId;
  }
  void setRefId(long pId) {
    refId = pId;
  }

  ObjectSetChanges(Vector pAdd,Vector pDel, long pRefId,int pSequenceNum) {
    add = pAdd;
    del = pDel;
    refId = pRefId;
    sequenceNum = pSequenceNum;
  }

  /**
   * Starts with empty lists and refId 0, ready for readBody or readRefLists to fill.
   */
  ObjectSetChanges() {
    add = new Vector();
    del = new Vector();
  }

  void readRefLists(PacketReader str) throws java.io.IOException {
    // Reference mode is switched on before parsing and is not switched off in this method.
    str.setReferenceMode(true);

    str.begin(decrypt(""));
    add = new Vector();
    del = new Vector();
    refId = str.readAlignedLong(decrypt(""),decrypt(""));
    sequenceNum = str.readShort(decrypt(""),decrypt(""));
    // These two counts set how many IDs each loop below reads, so they must match the array
    // lengths that follow.
    int addRef = str.readShort(decrypt(""),decrypt(""));
    int delRef = str.readShort(decrypt(""),decrypt(""));
    // values read but not kept
    if (str.readUint32(decrypt(""),decrypt("")) != 0)
      str.readUint32(decrypt(""),decrypt(""));
    str.begin(decrypt(""));

    long ref = 0;
    for (int i = 0; i <addRef ; i++) {
        ref = str.readAlignedLong( decrypt(""),decrypt(""));
        add.addElement(new Long(ref));
      }
    str.end();
    // Same pattern as for the add list: a nonzero pointer value is followed by a 32-bit array
    // size, which is skipped; a zero value has nothing after it.
    if (str.readUint32(decrypt(""),decrypt("")) != 0)
      str.readUint32(decrypt(""),decrypt(""));
    // The delete list sits inside two nested sections, closed by the two end calls below.
    str.begin(decrypt(""));
    str.begin(decrypt(""));
    ref = 0;
    for (int i = 0; i <delRef ; i++) {
      ref = str.readAlignedLong(decrypt(""),decrypt(""));
      del.addElement(new Long(ref));
   }
   str.end();
   str.end();

  }

  void writeBody(PacketWriter str) throws java.io.IOException {
    str.begin(decrypt(""));
    str.writeAlignedUint64(refId,decrypt(""),decrypt(""));
    str.writeShort(sequenceNum , decrypt(""),decrypt(""));
    // The counts are written as shorts, and readRefLists reads them back as its loop limits.
    str.writeShort(add.size(),decrypt(""),decrypt(""));
    str.writeShort(del.size(),decrypt(""),decrypt(""));
    // A fresh referent ID from the writer stands for a non-null pointer ahead of each array, which
    // matches the nonzero check in readRefLists.
    str.writeUint32(str.nextReferentId(),decrypt(""),decrypt(""));
    //arraysize add
    str.writeUint32(add.size(), decrypt(""),decrypt(""));
    str.begin(decrypt(""));
    Enumeration it = add.elements();
    while(it.hasMoreElements()) {
      str.writeAlignedUint64(((Long)it.nextElement()).longValue(), decrypt(""),decrypt(""));
    }
    str.end();
    str.writeUint32( str.nextReferentId() , decrypt(""),decrypt(""));
    str.writeUint32(del.size(),decrypt(""),decrypt(""));
    str.begin(decrypt(""));
    it = del.elements();
    while(it.hasMoreElements()) {
      str.writeAlignedUint64(((Long)it.nextElement()).longValue(), decrypt(""),decrypt(""));
    }
    str.end();
    str.end();
  }

  void readBody(PacketReader str) throws java.io.IOException {
    str.begin(decrypt(""));
    refId = str.readAlignedLong(decrypt(""),decrypt(""));
    pingBackoffFactor = str.readShort(decrypt(""),decrypt(""));
    status = str.readUint32(decrypt(""),decrypt(""));
    str.end();
  }

  /**
   * The status parameter shadows the field, so the value written is the argument and not the
   * status that readBody stored.
   */
  void writeRelease(PacketWriter str, long status) throws java.io.IOException {
    str.begin(decrypt(""));
    str.writeAlignedUint64(refId,decrypt(""),decrypt(""));
    str.writeShort(0,decrypt(""),decrypt(""));
    str.writeUint32(status,decrypt(""),decrypt(""));
    str.end();
  }

  int getOpnum() {
    return 2;
  }

  String getOperationName() {
    return decrypt("");
  }

  // Decodes an obfuscated string literal
  static private String decrypt(String str)
{
  char[] chars = str.toCharArray();

  for(int i=0;i<chars.length;i++)
  {
   int key;
   switch (i % 5) {
     case 0: key = 90; break;
     case 1: key = 108; break;
     case 2: key = 76; break;
     case 3: key = 93; break;
     default: key = 3; break;
   }
   chars[i] ^= key;
  }
  return new String(chars);
}

}

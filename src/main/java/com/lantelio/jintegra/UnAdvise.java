package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Request that cancels an advise connection identified by its cookie.
 */
class UnAdvise extends Rpc {

  long cookie;

  UnAdvise(long cookie) {
    this.cookie = cookie;
  }

  public long getCookie() {
    return cookie;
  }

  /**
   * Get the name of the operation for debuging.
   * @return String name
   */
  String getOperationName() {
    return decryptString("");
  }

  /**
   * Writes the request body.
   * @param writer PacketWriter
   * @throws IOException if there is a problem writing to the stream
   */
  void writeBody(PacketWriter writer) throws IOException {
    writer.begin(decryptString(""));
    writeHeader(writer);

    writer.writeUint32(cookie, decryptString(""), decryptString(""));

    writer.end();
  }

  void readBody(PacketReader reader) throws IOException {

    reader.begin(decryptString(""));

    readResponseHeader(reader);

    reader.readUint32(decryptString(""), decryptString(""));
    reader.end();

  }

  int getOpnum() {
    return 6;
  }


   private static String decryptString(String encrypted) {

    char[] chars = encrypted.toCharArray();

    for (int encrypt = 0; encrypt != chars.length; encrypt++) {

      int baseCodePoint = encrypt;
      switch (encrypt % 5) {
        case 0:
        	baseCodePoint = chars[encrypt] ^ 'z';
        	break;
        case 1:
        	baseCodePoint = chars[encrypt] ^ 'O';
        	break;
        case 2:
        	baseCodePoint = chars[encrypt] ^ 29;
        	break;
        case 3:
        	baseCodePoint = chars[encrypt] ^ ':';
        	break;
        default:
        	baseCodePoint = chars[encrypt] ^ 'A';
      }

      chars[encrypt] = (char)baseCodePoint;
    }

    return new String(chars);
  }

}

package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Request that cancels an advise connection identified by its cookie.
 */
class UnAdvise extends Rpc {

  long cookie2;

  UnAdvise(long cookie) {
    cookie2 = cookie;
  }

  public long getCookie() {
    return cookie2;
  }

  /**
   * Get the name of the operation for debuging.
   * @return String name
   */
  String getOperationName() {
    return decryptString2("");
  }

  /**
   * Writes the request body.
   * @param writer PacketWriter
   * @throws IOException if there is a problem writing to the stream
   */
  void writeBody(PacketWriter writer) throws IOException {
    writer.begin(decryptString2(""));
    writeHeader(writer);

    writer.writeUint32(cookie2, decryptString2(""), decryptString2(""));

    writer.end();
  }

  void readBody(PacketReader reader) throws IOException {

    reader.begin(decryptString2(""));

    readResponseHeader(reader);

    reader.readUint32(decryptString2(""), decryptString2(""));
    reader.end();

  }

  int getOpnum() {
    return 6;
  }


   private static String decryptString2(String encrypted) {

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

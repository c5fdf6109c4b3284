/*
 * Holds the string bindings (tower id and address) and the security bindings (authn service, authz
 * service and principal) of an address list. It reads them from a PacketReader, writes them to a
 * PacketWriter and renders them as text. The reading constructor and the add methods fill parallel
 * fixed 255-slot arrays and keep counts of the used slots, and getTotalLength and getStringLength
 * size the data that write emits. The TCP address chosen as name drives equals, hashCode,
 * getHostName and getPort, while reset and nextAddress walk the TCP addresses in order.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class BindingList implements Serializable {
  private static final int MAX_BINDINGS = 255;

  static final int TAG_8 = 8;
  /**
   * Marks a TCP string binding; the code elsewhere compares tower ids against the literal 7, which
   * has the same value.
   */
  static final int TOWER_ID_TCP = 7;
  static final int TAG_14 = 14;
  static final int TAG_12 = 12;
  static final int TAG_18 = 18;
  static final int TAG_13 = 13;
  static final int TAG_4 = 4;
  static final int TAG_31 = 31;
  static final int MAX_UNSIGNED_SHORT = 65535;
  static final int TAG_10 = 10;
  private String name;
  /**
   * Built by the first toString call and returned by every later call; nothing in this class
   * clears it, so bindings added afterwards never show up in the text.
   */
  private String cachedString;
  /**
   * Cursor for nextAddress, where -1 means before slot 0; the reading constructor leaves it on the
   * slot of the first TCP binding.
   */
  private int nameIndex;
  /**
   * A value of -1 means unset, and getPort then falls back to parsing name.
   */
  private int port;
  /**
   * Used slots in stringTowerIds and stringAddresses, which are parallel arrays: slot i of each
   * describes the same binding.
   */
  private int stringCount;
  private int[] stringTowerIds;
  private String[] stringAddresses;
  /**
   * Used slots in the three parallel security arrays.
   */
  private int securityCount;
  private int[] securityAuthnSvcs;
  private int[] securityAuthzSvcs;
  private String[] securityPrincipals;

  /**
   * Lists the string bindings with their tower ids in hex, then the security bindings with both
   * service ids in hex followed by the principal.
   */
  public String toString() {
    boolean bl = Dispatch.globalFlag;
    if (cachedString != null) {
      return cachedString;
    }
    cachedString = decodeString("");
    int n = 0;
    // with the flag set, the first pass runs before the bound is checked
    boolean skipCheck = bl;
    while (true) {
      if (!skipCheck && n >= stringCount) {
        cachedString = cachedString + decodeString("");
        if (!bl) {
          int n2 = 0;
          while (n2 < securityCount) {
            if (n2 != 0) {
              cachedString = cachedString + decodeString("");
            }
            cachedString = cachedString + decodeString("") + Integer.toHexString(securityAuthnSvcs[n2]) + decodeString("") + Integer.toHexString(securityAuthzSvcs[n2]) + decodeString("") + securityPrincipals[n2] + "";
            ++n2;
          }
          cachedString = cachedString + "";
          return cachedString;
        }
      } else {
        skipCheck = false;
        if (n != 0) {
          cachedString = cachedString + decodeString("");
        }
        cachedString = cachedString + decodeString("") + Integer.toHexString(stringTowerIds[n]) + decodeString("") + stringAddresses[n] + "";
      }
      ++n;
    }
  }

  public boolean equals(Object object) {
    // Equality and hash depend on name alone, so two lists with the same name are equal whatever
    // their other bindings are.
    BindingList bindingList = object instanceof BindingList ? (BindingList)object : null;
    if (bindingList == null) {
      return false;
    }
    return name.equals(bindingList.name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  /**
   * Rewinds the cursor so the next nextAddress call starts at slot 0; without this, the first call
   * after the reading constructor skips the first TCP binding.
   */
  void reset() {
    nameIndex = -1;
  }

  String nextAddress() {
    // Steps past the previous hit before the scan begins, so successive calls return successive
    // TCP addresses.
    ++nameIndex;
    boolean skipCheck = Dispatch.globalFlag;
    // The scan runs to the array length, not to stringCount; unused slots hold tower id 0 and
    // never match, so once the TCP bindings run out the method returns null.
    while (skipCheck || nameIndex < stringAddresses.length) {
      skipCheck = false;
      if (stringTowerIds[nameIndex] == 7) {
        String string = stringAddresses[nameIndex];
        int n = string.indexOf("");
        if (n == -1) {
          return string;
        }
        return string.substring(0, n);
      }
      ++nameIndex;
    }
    return null;
  }

  String getName() {
    return name;
  }

  String getHostName() {
    if (name == null) {
      return null;
    }
    int n = name.indexOf("");
    if (n == -1) {
      return name;
    }
    return name.substring(0, n);
  }

  /**
   * The port is appended to name only when name already exists and the port is not -1; if the port
   * is set before any name, the add and constructor paths use it instead.
   */
  void setPort(int n) {
    this.port = n;
    if (name == null) {
      return;
    }
    if (name.indexOf("") == -1 && this.port != -1) {
      name = name + "" + this.port + "";
    }
  }

  /**
   * An explicitly set port wins; otherwise the port is parsed from the part of name between the
   * two separator positions, and an exception carrying this list's text is thrown when none is
   * found.
   */
  int getPort() {
    if (port != -1) {
      return port;
    }
    int n = name.indexOf("");
    if (n == -1) {
      if (port == -1) {
        throw new RuntimeException(decodeString("") + this);
      }
      return port;
    }
    int n2 = name.indexOf("");
    return Integer.parseInt(name.substring(n + 1, n2));
  }

  /**
   * Starts with no bindings, no name and an unset port; fill it with addStringBinding and
   * addSecurityBinding.
   */
  BindingList() {
    cachedString = null;
    nameIndex = -1;
    port = -1;
    stringCount = 0;
    stringTowerIds = new int[255];
    stringAddresses = new String[255];
    securityCount = 0;
    securityAuthnSvcs = new int[255];
    securityAuthzSvcs = new int[255];
    securityPrincipals = new String[255];
  }

  /**
   * There is no bound check, so the 256th call indexes past the 255-slot arrays and throws
   * ArrayIndexOutOfBoundsException.
   */
  void addSecurityBinding(int n, int n2, String string) {
    securityAuthnSvcs[securityCount] = n;
    securityAuthzSvcs[securityCount] = n2;
    securityPrincipals[securityCount++] = string;
  }

  void addStringBinding(int n, String string) {
    // Each TCP binding overwrites name, so the last one added wins, whereas the reading
    // constructor keeps the first.
    if (n == 7) {
      name = string;
      if (name.indexOf("") == -1 && port != -1) {
        name = name + "" + port + "";
      }
    }
    stringTowerIds[stringCount] = n;
    stringAddresses[stringCount++] = string;
  }

  BindingList(PacketReader packetReader) throws IOException {
    boolean bl = Dispatch.globalFlag;
    cachedString = null;
    nameIndex = -1;
    port = -1;
    stringCount = 0;
    stringTowerIds = new int[255];
    stringAddresses = new String[255];
    securityCount = 0;
    securityAuthnSvcs = new int[255];
    securityAuthzSvcs = new int[255];
    securityPrincipals = new String[255];
    packetReader.begin(decodeString(""));
    // The two header shorts count 16-bit units and are doubled into end positions; for example,
    // position 4 after the header and a second value of 10 give n3 = 4 + 20 - 3 = 21, so string
    // bindings are read while the position stays below 19.
    int n2 = packetReader.readUnsignedShort(decodeString(""), decodeString(""));
    int n4 = packetReader.readUnsignedShort(decodeString(""), decodeString(""));
    int n3 = packetReader.getPosition() + n4 * 2 - 3;
    int n = packetReader.getPosition() + n2 * 2 - 2;
    boolean skipCheck = bl;
    while (true) {
      // The string group ends once the position reaches n3 - 2, and the short read next is the
      // terminator that separates it from the security group.
      if (!skipCheck && packetReader.getPosition() >= n3 - 2) {
        packetReader.readUnsignedShort(decodeString(""), decodeString(""));
        if (!bl) {
          // Security bindings are read, each inside its own begin/end pair, until the position
          // reaches n - 2; the final short is the closing terminator.
          while (packetReader.getPosition() < n - 2) {
            packetReader.begin(decodeString(""));
            securityAuthnSvcs[securityCount] = packetReader.readUnsignedShort(decodeString(""), decodeString(""));
            securityAuthzSvcs[securityCount] = packetReader.readUnsignedShort(decodeString(""), decodeString(""));
            securityPrincipals[securityCount] = packetReader.readWideString(decodeString(""));
            // Reaching 255 entries throws here before the next read could overrun the arrays.
            if (++securityCount == 255) {
              throw new RuntimeException(Messages.TOO_MANY_SECURITY_BINDINGS);
            }
            packetReader.end();
          }
          packetReader.readUnsignedShort(decodeString(""), decodeString(""));
          packetReader.end();
          return;
        }
      } else {
        skipCheck = false;
        packetReader.begin(decodeString(""));
        stringTowerIds[stringCount] = packetReader.readUnsignedShort(decodeString(""), decodeString(""));
        stringAddresses[stringCount] = packetReader.readWideString(decodeString(""));
      }
      // the first TCP binding becomes the name
      if (stringTowerIds[stringCount] == 7 && name == null) {
        nameIndex = stringCount;
        name = stringAddresses[stringCount];
        if (name.indexOf("") == -1 && this.port != -1) {
          name = name + "" + this.port + "";
        }
      }
      if (++stringCount == 255) {
        throw new RuntimeException(Messages.TOO_MANY_STRING_BINDINGS);
      }
      packetReader.end();
    }
  }

  /**
   * Counts 16-bit units: 4 fixed units, each string binding as tower id + characters + null, and
   * each security binding as two service ids + characters + null. One 9-character address with no
   * security bindings gives 4 + 11 = 15.
   */
  int getTotalLength() {
    boolean bl = Dispatch.globalFlag;
    int n = 4;
    int n2 = 0;
    boolean skipCheck = bl;
    while (true) {
      if (!skipCheck && n2 >= stringCount) {
        if (!bl) {
          int n3 = 0;
          while (n3 < securityCount) {
            n += 2 + securityPrincipals[n3].length() + 1;
            ++n3;
          }
          return n;
        }
      } else {
        skipCheck = false;
        n += 1 + stringAddresses[n2].length() + 1;
      }
      ++n2;
    }
  }

  /**
   * Uses the same per-binding count for string bindings only, plus 1 for the terminator; one
   * 9-character address gives 11 + 1 = 12.
   */
  private int getStringLength() {
    boolean bl = Dispatch.globalFlag;
    int n = 0;
    int n2 = 0;
    boolean skipCheck = bl;
    while (true) {
      if (!skipCheck && n2 >= stringCount) {
        n = n + 1;
        if (!bl) {
          return n;
        }
      } else {
        skipCheck = false;
        n += 1 + stringAddresses[n2].length() + 1;
      }
      ++n2;
    }
  }

  /**
   * An empty string list is written as a single 32-bit zero, and any security bindings are then
   * left out.
   */
  void write(PacketWriter packetWriter) throws IOException {
    boolean bl = Dispatch.globalFlag;
    packetWriter.begin(decodeString(""));
    if (stringCount == 0) {
      packetWriter.writeUint32(0L, decodeString(""), decodeString(""));
      packetWriter.end();
      return;
    }
    // These two header values are the ones the reading constructor turns into end positions.
    packetWriter.writeShort(this.getTotalLength() - 2, decodeString(""), decodeString(""));
    packetWriter.writeShort(this.getStringLength(), decodeString(""), decodeString(""));
    int n = 0;
    boolean skipCheck = bl;
    while (true) {
      if (!skipCheck && n >= stringCount) {
        packetWriter.writeShort(0, decodeString(""), decodeString(""));
        if (!bl) {
          int n2 = 0;
          while (n2 < securityCount) {
            packetWriter.begin(decodeString(""));
            packetWriter.writeShort(securityAuthnSvcs[n2], decodeString(""), decodeString(""));
            packetWriter.writeShort(securityAuthzSvcs[n2], decodeString(""), decodeString(""));
            packetWriter.writeWideString(securityPrincipals[n2] + (char) 0, decodeString(""));
            packetWriter.end();
            ++n2;
          }
          packetWriter.writeShort(0, decodeString(""), decodeString(""));
          packetWriter.end();
          return;
        }
      } else {
        skipCheck = false;
        packetWriter.begin(decodeString(""));
        packetWriter.writeShort(stringTowerIds[n], decodeString(""), decodeString(""));
        // The appended (char) 0 is the null that getTotalLength and getStringLength count for each
        // address.
        packetWriter.writeWideString(stringAddresses[n] + (char) 0, decodeString(""));
        packetWriter.end();
      }
      ++n;
    }
  }

  /**
   * XORs each char with one of five fixed values chosen by its index mod 5; applying it twice
   * gives back the input.
   */
  private static String decodeString(String string) {
    char[] arrc = string.toCharArray();
    int n = arrc.length;
    int n2 = 0;
    while (n2 < n) {
      int n3 = n2++;
      int n4 = n3 % 5;
      switch (n4) {
        case 0: {
          arrc[n3] = (char)(arrc[n3] ^ 120);
          break;
        }
        case 1: {
          arrc[n3] = (char)(arrc[n3] ^ 62);
          break;
        }
        case 2: {
          arrc[n3] = (char)(arrc[n3] ^ 3);
          break;
        }
        case 3: {
          arrc[n3] = (char)(arrc[n3] ^ 63);
          break;
        }
        default: {
          arrc[n3] = (char)(arrc[n3] ^ 88);
        }
      }
    }
    return new String(arrc);
  }
}

/*
 * An unchecked license failure that also holds the debugFlag, which the parsing and stack-scanning
 * loops read.
 */
package com.dorrotor.license;

public class LicenseException extends RuntimeException {
  public static boolean debugFlag = false;
  public static final boolean alternateFlow = false;

    public LicenseException() {
        super();
    }

    public LicenseException(String in) {
        super(in);
    }
}

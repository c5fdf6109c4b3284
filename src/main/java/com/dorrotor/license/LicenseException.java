package com.dorrotor.license;

public class LicenseException extends RuntimeException {
  public static boolean debugFlag = false;

    public LicenseException() {
        super();
    }

    public LicenseException(String in) {
        super(in);
    }
}

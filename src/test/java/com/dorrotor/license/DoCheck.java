package com.dorrotor.license;

/**
 * Runs the licence checker with no licence loaded, for LicenseTest's forked JVM.
 */
public class DoCheck {
    static final String PASSED = "licence check passed";

    public static void main(String[] args) {
        if (new JintegraLicenseChecker().doCheck(new StringBuffer(), new StringBuffer())) {
            System.out.println(PASSED);
        }
    }
}

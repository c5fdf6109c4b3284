package com.dorrotor.license;

/**
 * Basic interface of a license session
 */
public interface LicenseSession {
    /**
     * Initialize the license session
     */
    void initialize();

    /**
     * Get the license info of this session
     */
    ReflectiveLicenseCheck getLicenseInfo();
}

/*
 * Holds four string fields, each starting empty, with no behavior.
 */
package com.dorrotor.license;

public class LicenseInfo {
    public String provider="";
    protected String keyName="";
    protected String keyValue="";
    public String objVal="";
}

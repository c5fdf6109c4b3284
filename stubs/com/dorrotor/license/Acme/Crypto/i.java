/*
 * Stand-in for the MD5 hash (MD5Hash) of ACME Labs' Acme.Crypto package,
 * which no registry serves.
 */
package com.dorrotor.license.Acme.Crypto;

public class i extends g {
    public i() {
        super("MD5");
    }
}

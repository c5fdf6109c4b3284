/*
 * Stand-in for the SHA-1 hash (ShaHash) of ACME Labs' Acme.Crypto package,
 * which no registry serves.
 */
package com.dorrotor.license.Acme.Crypto;

public class h extends g {
    public h() {
        super("SHA-1");
    }
}

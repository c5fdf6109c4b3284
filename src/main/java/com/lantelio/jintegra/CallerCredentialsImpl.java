/*
 * Holds a caller's domain, user name and whether they were authenticated, all fixed at
 * construction, and returns them through the CallerCredentials getters.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * Who made a call, as the connection's auth3 named them.
 */
final class CallerCredentialsImpl implements CallerCredentials {
    private final String domain;
    private final String user;
    private final boolean authenticated;

    CallerCredentialsImpl(String domain, String user, boolean authenticated) {
        this.domain = domain;
        this.user = user;
        this.authenticated = authenticated;
    }

    public String getCallerDomain() {
        return domain;
    }

    public String getCallerUser() {
        return user;
    }

    public boolean isCallerAuthenticated() {
        return authenticated;
    }
}

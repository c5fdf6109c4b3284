package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

import java.util.Arrays;

/**
 * The Windows domain, user and password to authenticate with (NTLM), and, on
 * the serving side, who made the call being served.
 */
public class AuthInfo {
    private final String domain;
    private final String user;
    private final String password;

    private static AuthInfo defaultAuthInfo;
    /**
     * Per thread, so each serving thread sees only the caller of the call it is serving.
     */
    private static ThreadLocal callerCredentials = new ThreadLocal();

    public AuthInfo(String domain, String user, String password) {
        this.domain = domain;
        this.user = user;
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return the credentials used where a call gives none, or null for none
     */
    public static AuthInfo getDefault() {
        return defaultAuthInfo;
    }

    /** The length of a verifier in an authenticated request's trailer. */
    static int getDefaultAuthLength() {
        // Always 16 bytes, whatever the credentials.
        return 16;
    }

    static void setCallerCredentials(CallerCredentials credentials) {
        callerCredentials.set(credentials);
    }

    /**
     * @return who made the call the current thread serves, or null
     */
    public static CallerCredentials getCallerCredentials() {
        return (CallerCredentials) callerCredentials.get();
    }

    public boolean equals(Object o) {
        // Equal only when domain, user and password all match, nulls included. Connection pooling
        // keys on this, so differing credentials never share a connection.
        return o instanceof AuthInfo && Arrays.equals(parts(), ((AuthInfo) o).parts());
    }

    public int hashCode() {
        return Arrays.hashCode(parts());
    }

    private String[] parts() {
        // A fresh array on each call keeps equals and hashCode on the same three fields.
        return new String[] {domain, user, password};
    }
}

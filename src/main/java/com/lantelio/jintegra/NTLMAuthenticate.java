package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The server's side of NTLM: the challenge it sends, and the check of the
 * client's NTLMv2 response against the password it was given.
 */
final class NTLMAuthenticate {

    private final String password;
    private byte[] challenge = new byte[8];

    NTLMAuthenticate(String credentials) {
        this.password = credentials;
        // Each instance gets a fresh random 8-byte challenge.
        new SecureRandom().nextBytes(challenge);
    }

    byte[] getToken() {
        return challenge;
    }

    /** The target name sent with the challenge: none. */
    String getResponse() {
        return "";
    }

    /**
     * @return whether the NT response proves that the user knows the password
     */
    boolean authenticate(String domain, String user, byte[] ntResponse, byte[] lmResponse) throws IOException {
        // A response of 16 bytes or fewer carries no blob. After dispose, every check fails.
        if (challenge == null || ntResponse.length <= 16) {
            return false;
        }
        byte[] key = PureAuth.ntowfv2(password, user, domain);
        // The first 16 bytes are the client's proof. The rest is its blob, hashed after the
        // server's challenge.
        byte[] blob = Arrays.copyOfRange(ntResponse, 16, ntResponse.length);
        byte[] proof = PureAuth.hmacMd5(key, PureAuth.concat(challenge, blob));
        return Arrays.equals(proof, Arrays.copyOf(ntResponse, 16));
    }

    void dispose() {
        challenge = null;
    }
}

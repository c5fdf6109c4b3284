package com.lantelio.jintegra;

/**
 * What the answer to a bind or alter_context takes from the request.
 */
interface RpcBindContext {
    Uuid getTransferSyntaxId();

    int getTransferSyntaxVersion();

    int getXmitFragSize();

    int getRecvFragSize();

    /**
     * The answer must carry this call id so the client can match it to its request.
     */
    long getCallId();

    long getAuthContextId();

    long getFlags();

    int getAuthLength();

    /** The NTLMSSP signature the client sent, echoed in the challenge. */
    byte[] getSignature();
}

package com.lantelio.jintegra;

/**
 * What the answer to a bind or alter_context takes from the request.
 */
interface RpcBindContext {
    Uuid getTransferSyntaxId();

    int getTransferSyntaxVersion();

    int getMaxXmitFrag();

    int getMaxRecvFrag();

    long getConnectionId();

    long getCallId();

    long getNegotiateFlags();

    int getAuthType();

    /** The NTLMSSP signature the client sent, echoed in the challenge. */
    byte[] getSignature();
}

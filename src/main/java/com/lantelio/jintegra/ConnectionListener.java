package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Is told of the connections that clients make to this JVM, and may refuse them.
 */
public interface ConnectionListener {
    /**
     * @return false to refuse the connection
     */
    boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

    /**
     * Gets only the address; the caller's names came with newConnection.
     */
    void connectionClosed(InetAddress address);
}

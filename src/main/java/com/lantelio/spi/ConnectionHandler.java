package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Is told of each accepted connection.
 */
public interface ConnectionHandler {
    /**
     * Returns the feedable that takes this connection's PDUs; replies are written to out.
     */
    PDUFeedable newConnection(OutputStream out, InetAddress address, int port);
}

package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The socket layer: listens for connections and opens them.
 */
public interface PDUManager {
    void init(int poolSize);

    String[] getLocalHostNames();

    int getLocalPort();

    /**
     * Accepted connections go to this handler, which supplies their PDU feedable.
     */
    void registerConnectionHandler(ConnectionHandler handler);

    /**
     * Opens a connection whose PDUs go to the given feedable.
     */
    OutputStream connect(String host, int port, int timeoutMillis, PDUFeedable feedable) throws IOException;
}

package com.lantelio.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the PDUs that arrive on one connection.
 */
public interface PDUFeedable {
    /**
     * Called for each PDU that arrives; in holds that PDU.
     */
    void newPDU(InputStream in) throws IOException;

    void connectionClosed();
}

package com.lantelio.spi;

/**
 * A product licence that can be checked.
 */
public interface License {
    /**
     * The buffers carry the licence root and details back to the caller.
     */
    boolean check(boolean doCheck, StringBuffer licRoot, StringBuffer licDetails);
}

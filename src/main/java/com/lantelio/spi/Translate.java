package com.lantelio.spi;

/**
 * Translates a message, keyed by the name of the field that holds it.
 */
public interface Translate {
    String textOf(String key, String text);
}

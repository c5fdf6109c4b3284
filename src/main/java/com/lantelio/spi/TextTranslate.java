package com.lantelio.spi;

/**
 * The default {@link Translate}: every message keeps its built-in text.
 */
public class TextTranslate implements Translate {
    public String textOf(String key, String text) {
        return text;
    }
}

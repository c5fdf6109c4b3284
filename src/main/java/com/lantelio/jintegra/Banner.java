package com.lantelio.jintegra;

/**
 * Prints the product banner, once.
 */
public final class Banner {
    public static void printBanner() {
        // Whether it prints only once is up to BuildInfo.printBanner.
        BuildInfo.printBanner();
    }
}

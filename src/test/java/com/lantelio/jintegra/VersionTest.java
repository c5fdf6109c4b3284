/*
 * Captures what Version.main prints to standard output and restores System.out in finally, so
 * later tests print normally. Splitting with limit -1 keeps the empty piece after the last
 * newline, so the count minus one is the number of printed lines.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void printsItsLines() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // description, a blank line and five lines of JVM values: none failed
        assertEquals(7, bytes.toString().split("\r?\n", -1).length - 1);
    }
}

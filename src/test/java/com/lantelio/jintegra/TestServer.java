package com.lantelio.jintegra;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * A second JVM for the client tests: behind the licence check, it exports a
 * Calc and prints its port; for each line it reads it prints a new reference
 * to the Calc (an OBJREF in hex, with references of its own), until its input ends.
 */
public class TestServer {

    public static void main(String[] args) throws Exception {
        BehindLicence.start();
        Calc calc = new Calc();
        // Exported once before the port is printed, so the Calc exists before any client connects.
        ProxyRegistry.marshal(calc, ComConstants.IID_IDISPATCH, null);
        System.out.println(LocalConnectionHandler.getLocalPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            // Marshalled again for each line, so each reference carries references of its own.
            StdObjRef ref = ProxyRegistry.marshal(calc, ComConstants.IID_IDISPATCH, null);
            PacketWriter w = new PacketWriter(true, null);
            ref.writeTo(w, ComConstants.IID_IDISPATCH, false);
            System.out.println(hex(w.toByteArray()));
        }
        System.exit(0);
    }

    static String hex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The 0x100 bit keeps the leading zero: 0x0a gives "10a", cut to "0a".
            hex.append(Integer.toHexString(0x100 | bytes[i] & 0xff).substring(1));
        }
        return hex.toString();
    }

    static StdObjRef read(String hex) throws java.io.IOException {
        // Two hex digits per byte; an odd last digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new StdObjRef(false, new PacketReader(true, new java.io.ByteArrayInputStream(bytes), null));
    }

    /** The server JVM's handle. */
    static class Handle {
        Process process;
        int port;
        private BufferedReader in;
        private PrintStream out;

        /** @return a new reference to the server's Calc, in hex */
        String newReference() throws java.io.IOException {
            // One empty line asks for one reference; the reply is the next line read.
            out.println();
            out.flush();
            return in.readLine();
        }

        /** @return a new reference to the server's Calc */
        StdObjRef read() throws java.io.IOException {
            return TestServer.read(newReference());
        }

        void stop() throws InterruptedException {
            // Closing the input ends the server's loop; destroy and waitFor make sure the process
            // is gone before returning.
            out.close();
            process.destroy();
            process.waitFor();
        }
    }

    static Handle start() throws Exception {
        Handle h = new Handle();
        h.process = com.lantelio.ForkedJvm.start(new java.io.File("."), TestServer.class.getName());
        h.in = new BufferedReader(new InputStreamReader(h.process.getInputStream()));
        h.out = new PrintStream(h.process.getOutputStream());
        String line = h.in.readLine();
        // Lines before the port that are not all digits are skipped.
        while (!line.matches("[0-9]+")) {
            line = h.in.readLine();
        }
        h.port = Integer.parseInt(line);
        return h;
    }
}

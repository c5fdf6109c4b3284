package com.lantelio.jintegra;

/**
 * A client JVM that takes a reference (port, OBJREF in hex), calls the object
 * and ends: its shutdown hook gives every reference back.
 */
public class ReleaseAllClient {
    public static void main(String[] args) throws Exception {
        BehindLicence.start();
        ConnectionHandler2.resolverPort = Integer.parseInt(args[0]);
        new Dispatch(TestServer.read(args[1])).get("count");
    }
}

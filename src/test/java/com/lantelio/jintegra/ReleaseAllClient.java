package com.lantelio.jintegra;

/**
 * A client JVM that takes a reference (an OBJREF in hex), calls the object
 * and ends: its shutdown hook gives every reference back.
 */
public class ReleaseAllClient {
    public static void main(String[] args) throws Exception {
        BehindLicence.start();
        // One call, so the reference is used before main returns and the JVM ends.
        new Dispatch(TestServer.read(args[0])).get("count");
    }
}

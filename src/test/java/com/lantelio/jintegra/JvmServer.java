package com.lantelio.jintegra;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * A second JVM for WindowsOnlyTest: behind the licence check, it registers itself
 * under the name given, on a free port as its resolver port, prints the port
 * and serves until its input ends.
 */
public class JvmServer {
    public static void main(String[] args) throws Exception {
        BehindLicence.start();
        // Port 0 lets the system choose a free port; the socket is closed so the runtime can bind
        // that port itself.
        ServerSocket free = new ServerSocket(0);
        ClientConnectionHandler.resolverPort = free.getLocalPort();
        free.close();
        Jvm.register(args[0]);
        System.out.println(ClientConnectionHandler.resolverPort);
        // Serves until a line or the end of input arrives.
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.exit(0);
    }
}

package com.lantelio.jintegra;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A second JVM for the automation tests: behind the licence check, the
 * stand-in activator on a free port answers CLSID with a new Calc's
 * reference; it prints its port and serves until its input ends.
 */
public class ActivatorServer {

    static final String CLSID = ComConstants.standIn(201).toString();

    public static void main(String[] args) throws Exception {
        BehindLicence.start();
        StandInActivator activator = new StandInActivator(0);
        activator.register(CLSID, new Calc());
        System.out.println(activator.getPort());
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.exit(0);
    }
}

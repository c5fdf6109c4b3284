/*
 * Tracks the host names and port this process advertises, and makes a server connection for each
 * inbound stream. initialize runs once: it gets a PDUManager through Manager.get with
 * PDUManagerImpl as the fallback and sizes it with poolSize. It then reads the manager's host
 * names and port, registers a handler, builds string bindings and schedules periodic cleanup.
 * newConnection reads the static host and port at call time.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

class LocalConnectionHandler implements ConnectionHandler {

    /**
     * The local host names to advertise.
     */
    private static String[] localHosts;
    /**
     * The local port to advertise.
     */
    private static int localPort;
    /**
     * String bindings built from the local hosts and the local port.
     */
    private static String[] stringBindings;

    public static void setLocalHosts(String[] localHosts) {
        LocalConnectionHandler.localHosts = localHosts;
    }

    public static void setLocalPort(int localPort) {
        LocalConnectionHandler.localPort = localPort;
    }

    public static String[] getLocalHosts() {
        return localHosts;
    }

    public static int getLocalPort() {
        return localPort;
    }

    public static String[] getStringBindings() {
        return stringBindings;
    }

    /**
     * The setters change what later connections receive, but stringBindings is built only inside
     * initialize and is not rebuilt.
     */
    public PDUFeedable newConnection(OutputStream out,
            InetAddress address, int port) {
        return new PduServerConnection(out,
                localHosts, localPort,
                address, port);
    }

    /**
     * Initializes the PDU manager and the string bindings once.
     */
    static boolean initialized = false;

    static synchronized void initialize(int poolSize) {
        if (!initialized) {
            // The flag is set before the work starts. If the manager is missing or init throws,
            // later calls do not retry and the static fields stay unset.
            initialized = true;
            PDUManager manager = (PDUManager) Manager.get(
                    managerClass == null ? (managerClass = PDUManager.class) : managerClass,
                    fallbackClass == null ? (fallbackClass = PDUManagerImpl.class) : fallbackClass);
            if (manager == null) {
                throw new RuntimeException(Messages.NO_SPI_DES);
            }
            manager.init(poolSize);
            // Host names and port exist only after init(poolSize). They must be stored before the
            // handler is registered, because newConnection reads them.
            localHosts = manager.getLocalHostNames();
            localPort = manager.getLocalPort();
            // now that we have our host and port register with the Manager
            manager.registerConnectionHandler(new LocalConnectionHandler());
            // There is one binding per host name, so two host names give a two-element array and
            // an empty host list gives an empty array.
            stringBindings = new String[localHosts.length];
            for (int i = 0; i < localHosts.length; i++) {
                stringBindings[i] = localHosts[i] + "" + localPort + "";
            }

            // Cleanup is scheduled last, only once the manager and the handler are in place.
            PeriodicCleanup.scheduleCleanup();
        }
    }

    /**
     * Filled lazily on the first initialize call and reused afterwards.
     */
    static Class managerClass;

    static Class fallbackClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    // Decodes a string stored with a rotating XOR key.
    private static String xorDecode(String value) {
        // Applies a rotating five-key XOR by character index; an empty input gives an empty
        // string.
        char c[] = value.toCharArray();
        int key = 'i';
        int index = 0;
        for (int i = 0, l = c.length; i < l; i++) {
            switch (index++ % 5) {
                case 0:
                    key = 'i';
                    break;
                case 1:
                    key = 'z';
                    break;
                case 2:
                    key = 'f';
                    break;
                case 3:
                    key = '"';
                    break;
                default:
                    key = '[';
                    break;
            }
            c[i] ^= key;
        }
        return new String(c);
    }

}

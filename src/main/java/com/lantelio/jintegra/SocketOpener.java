/*
 * Opens a TCP client socket to host and port as a PrivilegedExceptionAction, so a caller can run
 * it through AccessController.doPrivileged and get back the socket's output stream. run applies
 * the read timeout and no-delay setting, then starts a daemon thread that runs a new
 * PDUManagerImpl reading the socket for feedable, before returning the stream.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

class SocketOpener implements PrivilegedExceptionAction {
    private final int localPort;
    private final String host;
    private final int port;
    private final int timeout;
    private final PDUFeedable feedable;
    private final PDUManagerImpl pduManager;

    SocketOpener(PDUManagerImpl pduManager,
                 int localPort,
                 String host,
                 int port,
                 int timeout,
                 PDUFeedable feedable) {
        this.pduManager = pduManager;
        this.localPort = localPort;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.feedable = feedable;
    }

    public Object run() throws IOException {
        // A localPort of -1 lets the system choose the local port; any other value binds that port
        // on the local host address.
        Socket createdSocket = localPort == -1 ? new Socket(host, port) : new Socket(host, port, InetAddress.getLocalHost(), localPort);
        // Per the Socket API, a timeout of 0 makes reads block without limit.
        createdSocket.setSoTimeout(timeout);
        createdSocket.setTcpNoDelay(PDUManagerImpl.useTcpNoDelay());

        // Prefers the main thread group when enabled; if creating a thread there throws a
        // SecurityException, the reader thread is started in the default group instead.
        if (PlatformFlags.isMainThreadGroupEnabled()) {
            Thread mThread;
            try {
                mThread = new Thread(WorkerThread.getMainThreadGroup(), new PDUManagerImpl(feedable, createdSocket, null), xorString(""));
                // As a daemon, the reader thread does not keep the JVM alive once other threads
                // finish.
                mThread.setDaemon(true);
                mThread.start();
            } catch (SecurityException e) {
                Log.log(3, xorString("") + e.getMessage());
                mThread = new Thread(new PDUManagerImpl(feedable, createdSocket, null), xorString(""));
                mThread.setDaemon(true);
                mThread.start();
            }
        } else {
            Thread mThread = new Thread(new PDUManagerImpl(feedable, createdSocket, null), xorString(""));
            mThread.setDaemon(true);
            mThread.start();
        }
        // The reader thread owns the input side, while the caller writes through this stream.
        return createdSocket.getOutputStream();
    }

    /**
     * XORs each character with one of five fixed values chosen by index modulo 5 and returns a new
     * string.
     */
    private static String xorString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 47;
                    break;
                case 1:
                    chars[i] ^= 119;
                    break;
                case 2:
                    chars[i] ^= 74;
                    break;
                case 3:
                    chars[i] ^= 100;
                    break;
                default:
                    chars[i] ^= 36;
                    break;
            }
        }
        return new String(chars);
    }
}

package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * The default socket layer: a listening socket whose connections go to the
 * registered handler, and a reader per socket that feeds each PDU on.
 */
final class PDUManagerImpl implements PDUManager, Runnable {

    /**
     * Set only by init; a non-null value makes run() act as the acceptor instead of a reader.
     */
    private ServerSocket serverSocket;
    private ConnectionHandler handler;

    // for a reader: the socket it reads and where its PDUs go
    private PDUFeedable feedable;
    private Socket socket;

    PDUManagerImpl() {
    }

    /**
     * Reader instance: serverSocket stays null here, so run() takes the reading path.
     */
    PDUManagerImpl(PDUFeedable feedable, Socket socket, Object owner) {
        this.feedable = feedable;
        this.socket = socket;
    }

    static boolean useTcpNoDelay() {
        return true;
    }

    /**
     * Nothing to prepare: connections are plain sockets.
     */
    static void initialize(Class socketClass) {
    }

    /**
     * Listens on the port given, or on a random one for -1.
     */
    public void init(int port) {
        try {
            // An IOException here becomes a RuntimeException carrying only its message text.
            serverSocket = new ServerSocket(PlatformFlags.resolvePort(port));
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // Daemon threads, so neither the acceptor nor any reader keeps the JVM alive.
        Thread acceptor = new Thread(this);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * This machine's loopback name: it ends in a letter, so that the port the
     * string bindings append to it can be read back (their delimiters are blank).
     */
    public String[] getLocalHostNames() {
        return new String[] {InetAddress.getLoopbackAddress().getHostName()};
    }

    /**
     * Valid only after init has created the server socket.
     */
    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void registerConnectionHandler(ConnectionHandler handler) {
        this.handler = handler;
        // Wakes the acceptor, which waits in accept() until a handler is set.
        notifyAll();
    }

    public OutputStream connect(String host, int port, int timeoutMillis, PDUFeedable feedable) throws IOException {
        try {
            return (OutputStream) AccessController.doPrivileged(
                    new SocketOpener(this, -1, host, port, timeoutMillis, feedable));
        } catch (PrivilegedActionException e) {
            // Assumes SocketOpener throws no checked exception other than IOException.
            throw (IOException) e.getException();
        }
    }

    public void run() {
        if (serverSocket != null) {
            accept();
            return;
        }
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            for (;;) {
                // Peeks one byte: a close between PDUs ends the loop without calling newPDU.
                in.mark(1);
                if (in.read() < 0) {
                    break;
                }
                in.reset();
                // newPDU must consume exactly one PDU, or the next peek starts mid-PDU.
                feedable.newPDU(in);
            }
        } catch (EOFException e) {
            // the peer closed the connection
        } catch (Exception e) {
            Log.log(2, e.toString());
        } finally {
            // Runs on every exit path, so the feedable always learns that the connection ended.
            feedable.connectionClosed();
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private void accept() {
        synchronized (this) {
            while (handler == null) {
                try {
                    // An interrupt while waiting ends the acceptor before it accepts anything.
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        for (;;) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(useTcpNoDelay());
                // The handler supplies the feedable that this socket's reader will drive.
                PDUFeedable f = handler.newConnection(s.getOutputStream(), s.getInetAddress(), s.getPort());
                Thread reader = new Thread(new PDUManagerImpl(f, s, this));
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                Log.log(1, e.toString());
                // Any IOException, including one from a single accepted socket, stops all further
                // accepting.
                return;
            }
        }
    }
}

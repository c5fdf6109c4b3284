/*
 * Stand-in for the Windows activator (the SCM's IRemoteActivation), which no
 * machine here has. Built on this project's own server classes, it listens on
 * a port of its own: RemoteActivation requests it answers with the reference of
 * the Java object its starter handed it for the CLSID; all other traffic goes
 * to the project's PduServerConnection, so clients reach the objects there too.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Hashtable;

public class StandInActivator implements ConnectionHandler {

    private final Hashtable objects = new Hashtable(); // CLSID -> Object
    private final PDUManagerImpl manager = new PDUManagerImpl();

    /**
     * Listens on the port given (0 for any free one).
     */
    public StandInActivator(int port) {
        OxidResolver.getBindings();
        manager.init(port);
        manager.registerConnectionHandler(this);
    }

    public int getPort() {
        return manager.getLocalPort();
    }

    /**
     * Answers activations of the CLSID with this object.
     */
    public void register(String clsid, Object object) {
        objects.put(new Uuid(clsid), object);
    }

    public PDUFeedable newConnection(OutputStream out, InetAddress address, int port) {
        return new Connection(new PduServerConnection(out, LocalConnectionHandler.getLocalHosts(),
                LocalConnectionHandler.getLocalPort(), address, port));
    }

    /**
     * One client's connection: activations answered here, the rest served by the server connection.
     */
    private class Connection implements PDUFeedable {
        private final PduServerConnection server;
        private final Hashtable interfaces = new Hashtable(); // presentation context id -> interface

        Connection(PduServerConnection server) {
            this.server = server;
        }

        public void newPDU(InputStream in) throws IOException {
            byte[] header = new byte[16];
            PacketReader r = new PacketReader(true, in, null);
            r.readFully(header, null);
            byte[] pdu = new byte[RpcHeader.readFragLength(header, true) & 0xffff];
            System.arraycopy(header, 0, pdu, 0, 16);
            r.readFully(pdu, 16, pdu.length - 16, null);
            int type = RpcHeader.getPacketType(pdu);
            if (type == 11 || type == 14) {
                // bind, alter_context: the interface of the context
                PacketReader p = reader(pdu, 0);
                RpcBind bind = type == 11 ? new RpcBind(p) : new RpcAlterContext(p, new RpcHeader(p));
                interfaces.put(new Integer(unsignedShort(pdu, 28)), bind.getInterfaceId());
            } else if (type == 0 && pdu[22] == 0 && pdu[23] == 0 && !RpcHeader.checkFlag(pdu)
                    && ComConstants.IID_IREMOTE_ACTIVATION.equals(interfaces.get(new Integer(unsignedShort(pdu, 20))))) {
                activate(pdu);
                return;
            }
            server.newPDU(new ByteArrayInputStream(pdu));
        }

        public void connectionClosed() {
            server.connectionClosed();
        }

        /**
         * Reads the RemoteActivation request, exports the CLSID's object, and
         * answers as RemoteActivation.readBody reads.
         */
        private void activate(byte[] pdu) throws IOException {
            PacketReader r = reader(pdu, 24);
            r.readUnsignedShort(null, null);
            r.readUnsignedShort(null, null);
            r.readUint32(null, null);
            r.readUint32(null, null);
            r.readUuid(null, null);
            r.readUint32(null, null);
            Uuid clsid = r.readUuid(null, null);
            for (int i = 0; i < 7; i++) {
                r.readUint32(null, null);
            }
            // Only the first requested IID is read and one interface answered; the Windows
            // activator returns an interface pointer and a result for each IID the request names.
            Uuid iid = r.readUuid(null, null);

            PacketWriter w = new PacketWriter(true, null);
            w.writeUint32(0, null, null);
            w.writeUint32(0, null, null);
            Object object = objects.get(clsid);
            StdObjRef ref = object == null ? null : ProxyRegistry.marshal(object, iid, null);
            BindingList bindings = OxidResolver.getBindings();
            w.writeAlignedUint64(ProxyRegistry.getStartTime(), null, null);
            w.writeUint32(w.nextReferentId(), null, null);
            w.writeUint32(bindings.getTotalLength() - 2, null, null);
            bindings.write(w);
            w.writeUuid(ProxyRegistry.getInstanceUuid(), null);
            w.writeUint32(0, null, null);
            w.writeShort(5, null, null);
            w.writeShort(7, null, null);
            // REGDB_E_CLASSNOTREG for a CLSID it was given no object for
            w.writeUint32(ref == null ? 0x80040154L : 0, null, null);
            if (ref != null) {
                w.writeUint32(1, null, null);
                w.writeUint32(w.nextReferentId(), null, null);
                ref.writeTo(w, iid, false);
                w.writeUint32(1, null, null);
                w.writeUint32(0, null, null);
            }
            server.sendFragmented(w, RpcHeader.readCallId(pdu, true), unsignedShort(pdu, 20), 0);
        }
    }

    private static PacketReader reader(byte[] pdu, int offset) {
        return new PacketReader(true, new ByteArrayInputStream(pdu, offset, pdu.length - offset), null);
    }

    private static int unsignedShort(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
    }

    /**
     * Serves the classes named, each for the CLSID before it:
     * port (clsid class)... The runtime starts first, which checks the licence.
     */
    public static void main(String[] args) throws Exception {
        Dispatch.getExecutor();
        StandInActivator activator = new StandInActivator(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            activator.register(args[i], Class.forName(args[i + 1]).newInstance());
        }
        System.out.println(activator.getPort());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}

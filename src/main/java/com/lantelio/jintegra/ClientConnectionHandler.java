/*
 * Runs the client end of DCE-RPC connections. obtain reuses an idle handler pooled for the same
 * host, port and credentials, or opens and binds a new one, then selects the interface with
 * alter_context; release puts the handler back in the pool. Replies arrive through newPDU, which
 * queues each PDU and wakes waiters, and receive hands a caller only the PDU whose call id it
 * asked for. Context ids are assigned in order of first use on each connection. Once a connection
 * closes, every waiting receive fails and the handler is not pooled again.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The client side of one DCE-RPC connection: it connects, binds (with the
 * authentication chosen), selects interfaces with alter_context, and sends
 * requests and collects their responses. Idle connections are pooled per
 * endpoint and credentials.
 */
final class ClientConnectionHandler implements PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /**
     * The port of a machine's OXID resolver, used for bindings that name no
     * port: 135, as in DCOM.
     */
    static int resolverPort = 135;

    /**
     * Upper bound on the fragment size; connect lowers it to the peer's max_recv_frag when that is
     * smaller.
     */
    private static final int MAX_FRAGMENT = 5840;
    private static PDUManagerImpl socketLayer = new PDUManagerImpl();
    private static Hashtable pool = new Hashtable();   // List(host, port, AuthInfo) -> Vector of idle ClientConnectionHandler
    private static Hashtable links = new Hashtable();  // BindingList -> the BindingList that reaches it

    boolean inUse;

    private final List key;
    private OutputStream out;
    private AuthBase auth;
    private long callId;
    private long assocGroupId;
    private int maxFragmentSize = MAX_FRAGMENT;
    private Hashtable contextIds = new Hashtable(); // Uuid -> Integer
    private Vector received = new Vector();         // of byte[] PDUs
    private boolean closed;

    private ClientConnectionHandler(List key) {
        this.key = key;
    }

    static ClientConnectionHandler obtain(BindingList endpoint, Uuid iid, AuthInfo authInfo) throws IOException {
        // Follows one recorded link, not a chain: if the target is itself linked, that second link
        // is not followed.
        BindingList linked = (BindingList) links.get(endpoint);
        if (linked != null) {
            endpoint = linked;
        }
        int port = portOf(endpoint);
        // AuthInfo equality compares domain, user and password, so equal credentials share pooled
        // connections.
        List key = Arrays.asList(new Object[] {endpoint.getHostName(), new Integer(port), authInfo});
        ClientConnectionHandler c = null;
        synchronized (pool) {
            Vector idle = (Vector) pool.get(key);
            // Takes the most recently released handler first, and drops any that closed while
            // idle.
            while (c == null && idle != null && !idle.isEmpty()) {
                c = (ClientConnectionHandler) idle.remove(idle.size() - 1);
                if (c.closed) {
                    c = null;
                }
            }
        }
        if (c == null) {
            c = new ClientConnectionHandler(key);
            // connect binds iid on a fresh handler, so selectInterface below returns at once.
            c.connect((String) key.get(0), port, authInfo, iid);
        }
        c.inUse = true;
        // Done on every obtain, pooled or new, so the current authentication matches this
        // connection.
        AuthBase.setCurrent(c.auth);
        c.selectInterface(iid);
        return c;
    }

    /**
     * The port of a binding list: the one it was given, else the digits that end
     * its name after a host name's letter, else the resolver port.
     */
    static int portOf(BindingList bindings) {
        try {
            return bindings.getPort();
        } catch (RuntimeException e) {
            String name = bindings.getName() == null ? "" : bindings.getName();
            int i = name.length();
            while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
                i--;
            }
            if (i > 0 && i < name.length() && Character.isLetter(name.charAt(i - 1))) {
                return Integer.parseInt(name.substring(i));
            }
            return resolverPort;
        }
    }

    static ClientConnectionHandler create(BindingList endpoint, Uuid iid, AuthInfo authInfo) throws IOException {
        return obtain(endpoint, iid, authInfo);
    }

    /**
     * Calls for the remote bindings go where the endpoint that worked goes.
     */
    static void linkBindings(BindingList remote, BindingList endpoint) {
        // Equal lists are not linked; a later link for the same remote replaces the earlier one.
        if (remote != null && !remote.equals(endpoint)) {
            links.put(remote, endpoint);
        }
    }

    static void release(ClientConnectionHandler c) {
        c.inUse = false;
        // A closed handler is dropped rather than pooled; inUse is cleared first either way.
        if (c.closed) {
            return;
        }
        synchronized (pool) {
            Vector idle = (Vector) pool.get(c.key);
            if (idle == null) {
                pool.put(c.key, idle = new Vector());
            }
            idle.addElement(c);
        }
    }

    private void connect(String host, int port, AuthInfo authInfo, Uuid iid) throws IOException {
        try {
            out = socketLayer.connect(host, port, 0, this);
        } catch (IOException e) {
            throw new IOException(Messages.translate(Messages.FAILED_TO_CONNECT_TO_HOST, new Object[] {host, new Integer(port), e}));
        }
        auth = AuthBase.createAuth(authInfo);
        // A new handler's callId starts at 0, so the bind goes out under call id 1, and receive
        // waits for that id.
        nextCallId();
        RpcBind bind = new RpcBind(iid, 0, this, auth);
        // getContextId on the empty map yields 0, so the first interface gets context id 0.
        contextIds.put(iid, new Integer(getContextId(iid)));
        PacketReader r = exchange(bind, 4);
        RpcBindRequest ack = new RpcBindRequest(r, new RpcHeader(r), auth);
        assocGroupId = ack.getAssocGroup();
        // Only the low 16 bits count: a peer offering 4280 gives 4280, and one offering 65535
        // stays at 5840.
        maxFragmentSize = Math.min(MAX_FRAGMENT, ack.maxRecvFrag & 0xffff);

        // With real authentication a third leg is sent after the ack; no answer to it is awaited.
        if (!(auth instanceof NullAuth)) {
            Pdu auth3 = new Pdu(auth, getAuthContextId());
            PacketWriter w = newWriter();
            auth3.writeTo(w);
            byte[] pdu = w.toByteArray();
            RpcHeader.writeLengths(pdu, pdu.length, auth3.getSize(), true);
            send(pdu);
        }
    }

    private static int header(int index) {
        return ((IRpcCommonHeader) InternalInstanciator.getObj(new RpcHeaderProvider())).getValue(index);
    }

    /**
     * Binds the interface to this connection with alter_context, unless it is bound.
     */
    void selectInterface(Uuid iid) throws IOException {
        if (contextIds.containsKey(iid)) {
            return;
        }
        // The alter_context gets its own call id so that its answer can be matched.
        nextCallId();
        RpcAlterContext alter = new RpcAlterContext(iid, 0, this);
        // Ids follow the number already bound: the second interface on a connection gets 1, the
        // third gets 2.
        contextIds.put(iid, new Integer(getContextId(iid)));
        PacketReader r = exchange(alter, 7);
        new RpcAckPacket(r, new RpcHeader(r));
    }

    /**
     * Sends a bind or an alter_context; its answer must be of the type given.
     */
    private PacketReader exchange(RpcBind bind, int answerType) throws IOException {
        PacketWriter w = newWriter();
        bind.writeBind(w);
        byte[] pdu = w.toByteArray();
        RpcHeader.writeLengths(pdu, pdu.length, bind.getAuthLength(), true);
        send(pdu);
        byte[] answer = receive(callId);
        // Any other packet type fails the bind or alter_context with an IOException that names the
        // type received.
        if (RpcHeader.getPacketType(answer) != header(answerType)) {
            throw new IOException(Messages.translate(Messages.EXPECTED_BIND_ACK_BUT_GOT,
                    Integer.toString(RpcHeader.getPacketType(answer))));
        }
        return newReader(answer);
    }

    PacketWriter newWriter() {
        return new PacketWriter(true, NDRStream.defaultLogStream);
    }

    PacketReader newReader(byte[] pdu) {
        return new PacketReader(true, new ByteArrayInputStream(pdu), NDRStream.defaultLogStream);
    }

    PacketReader newResponseReader(byte[] stub, boolean lastFragment) {
        // lastFragment is ignored; every stub is read the same way.
        return newReader(stub);
    }

    int getMaxFragmentSize() {
        return maxFragmentSize;
    }

    AuthBase getAuthentication() {
        return auth;
    }

    long getAuthContextId() {
        return 0;
    }

    long nextCallId() {
        return ++callId;
    }

    long getCallId() {
        return callId;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    /**
     * @return the presentation context id of the interface on this connection
     */
    int getContextId(Uuid iid) {
        Integer id = (Integer) contextIds.get(iid);
        // An unbound interface gets the count of bound ones, which is the id it would receive
        // next.
        return id != null ? id.intValue() : contextIds.size();
    }

    void send(byte[] pdu) throws IOException {
        // Locking the stream keeps PDUs sent by concurrent threads from interleaving.
        synchronized (out) {
            out.write(pdu);
            out.flush();
        }
    }

    /**
     * @return the PDUs of the response to the call, up to its last fragment or a fault
     */
    Vector receiveFragments(Long id) throws IOException {
        Vector fragments = new Vector();
        for (;;) {
            byte[] pdu = receive(id.longValue());
            fragments.addElement(pdu);
            // Stops at the fragment marked last, or at a PDU of the type header(2) gives,
            // whichever comes first.
            if (RpcHeader.isLastFragment(pdu) || RpcHeader.getPacketType(pdu) == header(2)) {
                return fragments;
            }
        }
    }

    void awaitFragments(Long id) throws IOException {
        receiveFragments(id);
    }

    private synchronized byte[] receive(long id) throws IOException {
        for (;;) {
            for (int i = 0; i < received.size(); i++) {
                byte[] pdu = (byte[]) received.elementAt(i);
                // PDUs for other call ids stay queued for their own waiters.
                if (RpcHeader.readCallId(pdu, true) == id) {
                    received.removeElementAt(i);
                    return pdu;
                }
            }
            // Checked after the scan, so PDUs that arrived before the close are still delivered.
            if (closed) {
                throw new IOException(Messages.translate(Messages.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE, key));
            }
            try {
                // Woken by newPDU or connectionClosed, then scans the queue again.
                wait();
            } catch (InterruptedException e) {
                throw new IOException(e.toString());
            }
        }
    }

    public void newPDU(InputStream in) throws IOException {
        PacketReader r = new PacketReader(true, in, null);
        byte[] header = new byte[header(21)];
        r.readFully(header, null);
        // The fragment length is read as an unsigned 16-bit value.
        int length = RpcHeader.readFragLength(header, true) & 0xffff;
        // A length shorter than the header is raised to the header's length, so the remaining read
        // is never negative.
        byte[] pdu = new byte[Math.max(length, header.length)];
        System.arraycopy(header, 0, pdu, 0, header.length);
        r.readFully(pdu, header.length, pdu.length - header.length, null);
        synchronized (this) {
            received.addElement(pdu);
            // notifyAll wakes every waiting receive, since each one waits for a different call id.
            notifyAll();
        }
    }

    public synchronized void connectionClosed() {
        closed = true;
        notifyAll();
    }
}

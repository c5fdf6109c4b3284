/*
 * Tests the server side of the runtime by sending requests from this JVM to its own listener over
 * loopback. The requests use the runtime's client classes: ResolveOxid2, RemQueryInterface,
 * RemoteAddRef, RemRelease, ObjectSetChanges and SimplePing. The set-up builds one BindingList for
 * the loopback address and the local port, and every connection is obtained against it. Objects
 * are exported with ProxyRegistry.marshal and then found again by IPID, so the tests can check
 * reference counts, last-use times and removal. The registry is static and shared, so each test
 * exports a fresh Thing.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server side over a socket to this JVM, with requests built by the
 * runtime's own request classes. Behind the licence check: the set-up does
 * what ExecutorInitAction does after Dispatch.initRuntime().
 */
class ServerTest {

    /** A plain Java object to export. */
    public static class Thing {
        public int count = 3;

        public int twice(int a) {
            return 2 * a;
        }
    }

    /**
     * Bindings of the in-JVM server, set once before all tests and used by every connect.
     */
    static BindingList server;

    @BeforeAll
    static void startBehindTheLicenceCheck() {
        BehindLicence.start();
        OxidResolver.getBindings();
        server = new BindingList();
        // The bindings name the loopback address so that every request stays on this machine.
        server.addStringBinding(7, InetAddress.getLoopbackAddress().getHostAddress());
        // The port is the one this JVM's own listener accepts on.
        server.setPort(LocalConnectionHandler.getLocalPort());
    }

    static ClientConnectionHandler connect(Uuid iid) throws IOException {
        // No authentication information is passed here. The connection-listener test passes an
        // AuthInfo instead.
        return ClientConnectionHandler.obtain(server, iid, null);
    }

    /** Invokes a request on IRemUnknown, as the clients do. */
    static void remUnknown(Rpc request) throws IOException {
        // Every request in this class sets this version (5, 7) before it is invoked.
        request.setVersion(5, 7);
        // The instance UUID serves as the IRemUnknown IPID and the start time as the OXID. The
        // resolve test confirms that the server hands out the same values.
        request.invoke(connect(ComConstants.IID_IREM_UNKNOWN), ProxyRegistry.getInstanceUuid(),
                ProxyRegistry.getStartTime(), ComConstants.IID_IREM_UNKNOWN);
    }

    static ExportedObject export(Object target) throws IOException {
        // The reference's IPID leads back to the exported record, whose counts and times the tests
        // read.
        StdObjRef ref = ProxyRegistry.marshal(target, ComConstants.IID_IDISPATCH, null);
        return ProxyRegistry.findByUuid(ref.ipid);
    }

    @Test
    void exportedObjectsReferenceThisServer() throws IOException {
        StdObjRef ref = ProxyRegistry.marshal(new Thing(), ComConstants.IID_IDISPATCH, null);
        // The binding name ends with the local port, so clients are sent back to this listener.
        assertTrue(ref.getBindings().getName().endsWith(Integer.toString(LocalConnectionHandler.getLocalPort())));
        assertEquals(ProxyRegistry.getStartTime(), ref.oxid);
        assertNotNull(ProxyRegistry.findByUuid(ref.ipid));
    }

    @Test
    void bindThenResolveOxid2GivesBindingsAndRemUnknown() throws IOException {
        ClientConnectionHandler c = connect(ComConstants.IID_IOXID_RESOLVER);
        // The bind negotiates a maximum fragment size of 5840. The fragmentation test below builds
        // a request larger than this.
        assertEquals(5840, c.getMaxFragmentSize());
        ResolveOxid2 resolve = new ResolveOxid2(ProxyRegistry.getStartTime());
        resolve.invoke(c, null, 0, ComConstants.IID_IOXID_RESOLVER);
        assertEquals(ProxyRegistry.getInstanceUuid(), resolve.getIpid());
        assertEquals(OxidResolver.getBindings().getName(), resolve.getProtseqs().getName());
    }

    @Test
    void remQueryInterfaceGivesIpidsOrTheError() throws IOException {
        ExportedObject exported = export(new Thing());
        StdObjRef any = exported.createStdObjRef();
        RemQueryInterface qi = new RemQueryInterface(any.ipid, ComConstants.IID_IUNKNOWN);
        remUnknown(qi);
        // IUnknown and ISupportErrorInfo both give an IPID that leads to the same exported object,
        // while IPersistStreamInit gives no reference.
        assertSame(exported, ProxyRegistry.findByUuid(qi.getInterfaceRef().ipid));
        qi = new RemQueryInterface(any.ipid, ComConstants.IID_ISUPPORT_ERROR_INFO);
        remUnknown(qi);
        assertSame(exported, ProxyRegistry.findByUuid(qi.getInterfaceRef().ipid));
        qi = new RemQueryInterface(any.ipid, ComConstants.IID_IPERSIST_STREAM_INIT);
        remUnknown(qi);
        assertNull(qi.getInterfaceRef());
    }

    @Test
    void addRefAndReleaseCountAndTheLastReleaseFreesTheObject() throws IOException {
        Thing thing = new Thing();
        ExportedObject exported = export(thing);
        Uuid ipid = exported.createStdObjRef().ipid;
        // The baseline is taken after the local marshals, so the assertions count only the remote
        // calls.
        long refs = exported.refCount;
        remUnknown(new RemoteAddRef(ipid, 2));
        assertEquals(refs + 2, exported.refCount);
        Vector told = new Vector();
        // The listener is registered before the releases so that it hears the last one.
        Cleaner.addUnreferencedListener(new Unreferenced() {
            public void objectUnreferenced(Object o) {
                told.addElement(o);
            }
        });
        remUnknown(new RemRelease(ipid, 1));
        assertEquals(refs + 1, exported.refCount);
        // Releasing the remaining refs + 1 brings the count to zero. That removes the IPID and
        // passes the Thing itself to the listener.
        remUnknown(new RemRelease(ipid, (int) (refs + 1)));
        assertNull(ProxyRegistry.findByUuid(ipid));
        assertTrue(told.contains(thing));
    }

    @Test
    void pingsKeepAnObjectAliveAndWithoutThemItAgesOut() throws IOException {
        ExportedObject exported = export(new Thing());
        Uuid ipid = exported.createStdObjRef().ipid;
        long oid = exported.createStdObjRef().oid;
        Vector add = new Vector();
        add.addElement(new Long(oid));
        // Builds a ping set that adds this object's OID and deletes none. The server answers with
        // a nonzero set id.
        ObjectSetChanges complex = new ObjectSetChanges(add, new Vector(), 0, 1);
        complex.setVersion(5, 7);
        complex.invoke(connect(ComConstants.IID_IOXID_RESOLVER), null, 0, ComConstants.IID_IOXID_RESOLVER);
        assertTrue(complex.getRefId() != 0);
        long before = exported.getLastUsedTime();
        try {
            // The sleep makes sure the ping's time is later than the one read before it, even with
            // a millisecond clock.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // the ping below comes later anyway
        }
        // Pinging the set id updates the last-used time of the object in it.
        new SimplePing(complex.getRefId()).invoke(connect(ComConstants.IID_IOXID_RESOLVER), null, 0,
                ComConstants.IID_IOXID_RESOLVER);
        assertTrue(exported.getLastUsedTime() > before);

        // getTimeToLive is given a future "now". Five minutes after the last use the object stays
        // registered, and seven minutes after it the object is removed, so the cut-off lies
        // between the two.
        exported.getTimeToLive(System.currentTimeMillis() + 5 * 60 * 1000);
        assertNotNull(ProxyRegistry.findByUuid(ipid));
        exported.getTimeToLive(System.currentTimeMillis() + 7 * 60 * 1000);
        assertNull(ProxyRegistry.findByUuid(ipid));
    }

    @Test
    void aRequestForAnUnknownIpidGetsTheFault() throws IOException {
        // No object has this random IPID. The server answers with a fault, and invoke raises it as
        // an AutomationException carrying the code.
        RemoteAddRef addRef = new RemoteAddRef(new Uuid(), 1);
        addRef.setVersion(5, 7);
        AutomationException e = assertThrows(AutomationException.class, () -> addRef.invoke(
                connect(ComConstants.IID_IREM_UNKNOWN), new Uuid(), ProxyRegistry.getStartTime(),
                ComConstants.IID_IREM_UNKNOWN));
        assertEquals(0x80010113L, e.getCode());
    }

    @Test
    void aFragmentedRequestIsReassembled() throws IOException {
        ExportedObject exported = export(new Thing());
        Uuid ipid = exported.createStdObjRef().ipid;
        Hashtable refs = new Hashtable();
        // The 400 random IPIDs push the request body past 5840 bytes, so the client has to split
        // it into fragments and the server has to join them before decoding. Only the one real
        // IPID loses a reference.
        for (int i = 0; i < 400; i++) {
            refs.put(new Uuid(), new Accumulator(1));
        }
        refs.put(ipid, new Accumulator(1));
        long before = exported.refCount;
        RemRelease release = new RemRelease(refs);
        remUnknown(release);
        assertTrue(release.getRequestData().length > 5840);
        assertEquals(before - 1, exported.refCount);
    }

    @Test
    void connectionListenersHearOfNewConnectionsAndWhoMadeThem() throws Exception {
        Vector events = new Vector();
        ConnectionListener listener = new ConnectionListener() {
            // Records domain, user and the authenticated flag as one string.
            public boolean newConnection(InetAddress a, String domain, String user, boolean authenticated) {
                events.addElement(domain + user + authenticated);
                return true;
            }

            public void connectionClosed(InetAddress a) {
            }
        };
        PduServerConnection.addConnectionListener(listener);
        try {
            ClientConnectionHandler c = ClientConnectionHandler.obtain(server, ComConstants.IID_IOXID_RESOLVER,
                    new AuthInfo("domain", "user", "password"));
            new ResolveOxid2(ProxyRegistry.getStartTime()).invoke(c, null, 0, ComConstants.IID_IOXID_RESOLVER);
        } finally {
            // The listener is removed in finally so that it cannot hear connections made by other
            // tests.
            PduServerConnection.removeConnectionListener(listener);
        }
        // The server saw the domain and the user but reported the connection as not authenticated.
        assertEquals("domainuserfalse", events.firstElement());
    }
}

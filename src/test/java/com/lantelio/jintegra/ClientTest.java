package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import com.lantelio.ForkedJvm;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client side against a server in a second JVM on this machine (TestServer),
 * behind the licence check in both.
 */
class ClientTest {

    /**
     * Shared by every test; the reference-count tests assume each test gives back what it takes,
     * so counts start where the last test left them.
     */
    static TestServer.Handle server;
    static StdObjRef base;
    static Dispatch calc;

    @BeforeAll
    static void startServer() throws Exception {
        BehindLicence.start();
        server = TestServer.start();
        base = server.read();
        calc = new Dispatch(base);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The server's own count for the Calc, read through the same Dispatch each time.
     */
    static long refCount() throws IOException {
        return ((Number) calc.invoke("refCount", new Object[0])).longValue();
    }

    @Test
    void resolvesQueryInterfacesAddRefsAndReleases() throws Exception {
        long refs = refCount();
        StdObjRef unknown = base.queryInterface(ComConstants.IID_IUNKNOWN, null);
        assertNotNull(unknown);
        // One queryInterface adds PUBLIC_REFS on the server.
        assertEquals(refs + StdObjRef.PUBLIC_REFS, refCount());

        // a reference handed to a third party has references of its own (RemAddRef), which it gives back
        StdObjRef given = unknown.forInterface(ComConstants.IID_IUNKNOWN, null);
        assertEquals(refs + 2 * StdObjRef.PUBLIC_REFS, refCount());
        PacketWriter w = new PacketWriter(true, null);
        given.writeTo(w, ComConstants.IID_IUNKNOWN, false);
        // Decoding the marshalled bytes gives a fresh StdObjRef holding the hand-off's references;
        // releasing it returns only those.
        new StdObjRef(false, new PacketReader(true, new java.io.ByteArrayInputStream(w.toByteArray()), null))
                .release(null);
        assertEquals(refs + StdObjRef.PUBLIC_REFS, refCount());

        unknown.release(null);
        assertEquals(refs, refCount());
    }

    @Test
    void releasesAsyncAndBatched() throws Exception {
        long refs = refCount();
        StdObjRef async = base.queryInterface(ComConstants.IID_IUNKNOWN, null);
        // The flags are static, so they are reset in finally even if the release throws, or later
        // tests would release asynchronously too.
        RemoteObjectRef.asyncRelease = true;
        try {
            async.release(null);
        } finally {
            RemoteObjectRef.asyncRelease = false;
        }
        // The release lands later: polled up to 100 times at 20 ms, about 2 s, before the final
        // check.
        for (int i = 0; i < 100 && refCount() != refs; i++) {
            Thread.sleep(20);
        }
        assertEquals(refs, refCount());

        StdObjRef batched = base.queryInterface(ComConstants.IID_IUNKNOWN, null);
        RemoteObjectRef.delayRelease = true;
        try {
            batched.release(null);
        } finally {
            RemoteObjectRef.delayRelease = false;
        }
        // With delayRelease the count is unchanged until flushBatchedRefs sends the batch.
        assertEquals(refs + StdObjRef.PUBLIC_REFS, refCount());
        batched.exporter.flushBatchedRefs();
        assertEquals(refs, refCount());
    }

    @Test
    void pingsReachTheServersObjects() throws Exception {
        RemoteOxidResolver resolver = RemoteOxidResolver.forEndpoint(base.getBindings(), null);
        long before = ((Number) calc.invoke("lastPinged", new Object[0])).longValue();
        // The server's time has millisecond resolution; the pause lets the next ping read strictly
        // later.
        Thread.sleep(5);
        // Cleared so the ping is due now.
        resolver.lastPingMillis = 0;
        resolver.execute();
        long complex = ((Number) calc.invoke("lastPinged", new Object[0])).longValue();
        assertTrue(complex > before);
        Thread.sleep(5);
        resolver.lastPingMillis = 0;
        resolver.execute();
        assertTrue(((Number) calc.invoke("lastPinged", new Object[0])).longValue() > complex);
    }

    @Test
    void aClientsReferencesGoBackWhenItEnds() throws Exception {
        long refs = refCount();
        String[] run = ForkedJvm.run(new java.io.File("."), ReleaseAllClient.class.getName(),
                server.newReference());
        // run[0] is the exit status; run[1] is shown if it is not "0".
        assertEquals("0", run[0], run[1]);
        // the new reference's own references went back, with those the client took
        assertEquals(refs, refCount());
    }

    @Test
    void ntlmCredentialsReachTheServer() throws Exception {
        Dispatch withCredentials = new Dispatch(server.read());
        withCredentials.authInfo = new AuthInfo("DOMAIN", "someone", "secret");
        // The server answers with domain and user joined, no separator.
        assertEquals("DOMAINsomeone", withCredentials.invoke("caller", new Object[0]));
        withCredentials.release();
    }

    @Test
    void aWrongPortOrAGoneServerFailsWithoutHanging() throws Exception {
        TestServer.Handle gone = TestServer.start();
        StdObjRef ref = gone.read();
        // The server is stopped before the call, so its port is known to be closed.
        gone.stop();
        assertThrows(IOException.class, () -> new Dispatch(ref).get("count"));
        BindingList wrongPort = new BindingList();
        wrongPort.addStringBinding(7, java.net.InetAddress.getLoopbackAddress().getHostName());
        wrongPort.setPort(gone.port);
        assertThrows(IOException.class, () -> ClientConnectionHandler.obtain(wrongPort, ComConstants.IID_IOXID_RESOLVER, null));
    }
}

/*
 * Tests reaching another JVM registered over loopback, and checks that the native paths fail or
 * fall back when their library is absent. The registration test forks JvmServer, reads the port it
 * prints, and then calls it through a reference built by hand.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import com.lantelio.ForkedJvm;

import org.junit.jupiter.api.Test;

/**
 * JVM registration over loopback, and the Windows-only paths, each stopping at
 * its missing native library.
 */
class WindowsOnlyTest {

    @Test
    void aRegisteredJvmIsReachedThroughTheFixedOxid() throws Exception {
        BehindLicence.start();
        // The child registers under "named" and prints its resolver port. Any lines printed before
        // the number are skipped.
        Process server = ForkedJvm.start(new java.io.File("."), JvmServer.class.getName(), "named");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = in.readLine();
            while (!line.matches("[0-9]+")) {
                line = in.readLine();
            }
            // This sets a static field, so the new port stays in place for any later code in this
            // JVM.
            ClientConnectionHandler.resolverPort = Integer.parseInt(line);
            RemoteOxidResolver machine = RemoteOxidResolver.forAddress(InetAddress.getLoopbackAddress().getHostAddress());
            // Builds the reference from the fixed OID, the machine OXID and the fixed IPID instead
            // of receiving one, then attaches it to the resolver's entry for that OXID.
            StdObjRef ref = new StdObjRef(Jvm.OID, OxidResolver.localMachineOxid, machine.getEndpoint(), Jvm.IPID);
            ref.attach(machine.getEndpoint(), machine.getOrCreateEntry(OxidResolver.localMachineOxid),
                    ComConstants.IID_IDISPATCH);
            Dispatch jvm = new Dispatch(ref);
            assertEquals("named", jvm.get("name"));
            // newInstance creates the Vector inside the child JVM and returns a Dispatch, so the
            // later calls cross over to it.
            Dispatch list = (Dispatch) jvm.invoke("newInstance", new Object[] {"java.util.Vector"});
            list.invoke("add", new Object[] {"x"});
            assertEquals(new Integer(1), list.invoke("size", new Object[0]));
        } finally {
            // The test waits for the child to end so that it does not outlive the test.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    void inProcessStartsStopAtTheMissingNativeLibrary() throws Exception {
        // Without the native library, each in-process entry point gives null or false.
        assertNull(NativeInitInproc.init(null, "inproc"));
        assertNull(Jvm.find("inproc"));
        assertNull(NativeInitThread.initialize(0, false));
        assertFalse(Dispatch.isNativeMode());
    }

    @Test
    void nativeAuthenticationIsNotChosenWithoutItsLibrary() {
        assertFalse(NativeAuth.ensureLibraryLoaded());
        // Without the native library, createAuth(null) gives a NullAuth.
        assertTrue(AuthBase.createAuth(null) instanceof NullAuth);
    }

    @Test
    void aCanvasHandleNeedsTheNativeLibrary() {
        // A window handle can only come from the native library, so the call raises
        // UnsatisfiedLinkError.
        assertThrows(UnsatisfiedLinkError.class, () -> Dispatch.getWindowHandle(new java.awt.Canvas()));
    }
}

package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Events from a Java bean in a second JVM to a Java sink here, and Java
 * collections there walked from here; behind the licence check in both.
 */
class EventsTest {

    static TestServer.Handle server;
    static Dispatch calc;

    /** The sink: it keeps the events it receives. */
    public static class Sink implements ShapeListener {
        /**
         * Each event is kept as what followed by size, e.g. "grown3".
         */
        public final Vector events = new Vector();

        public void shapeChanged(String what, int size) {
            events.addElement(what + size);
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        BehindLicence.start();
        server = TestServer.start();
        calc = new Dispatch(server.read());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void anAdvisedSinkReceivesEventsUntilUnadvised() throws Exception {
        Sink sink = new Sink();
        calc.addListener(Calc.SHAPE_EVENTS_IID.toString(), sink);
        calc.invoke("fire", new Object[] {"grown", new Integer(3)});
        // The check follows fire at once, so the event must reach the sink before invoke returns.
        assertEquals("grown3", sink.events.firstElement());

        ConnectionPoint cp = new ConnectionPointContainer(calc.getObjRef(), null)
                .getConnectionPoint(Calc.SHAPE_EVENTS_IID, null);
        // Asks for up to 5 connections; exactly one is advised.
        Vector connections = cp.enumConnections(null).release(5, null);
        assertEquals(1, connections.size());
        // The connection's reference leads back to this JVM's own sink object, not a copy.
        assertSame(sink, ((StdObjRef) connections.firstElement()).getTarget());
        // a count past what there is gets what there is
        assertEquals(1, cp.enumConnections(null).release(Integer.MAX_VALUE, null).size());

        calc.removeListener(Calc.SHAPE_EVENTS_IID.toString(), sink);
        calc.invoke("fire", new Object[] {"shrunk", new Integer(1)});
        // Still 1: "shrunk" was not delivered after the unadvise.
        assertEquals(1, sink.events.size());
    }

    @Test
    void aSinkOnTwoEventInterfacesIsRemovedFromOneOnly() throws Exception {
        Sink sink = new Sink();
        calc.addListener(Calc.SHAPE_EVENTS_IID.toString(), sink);
        calc.addListener(Calc.SHAPE_EVENTS2_IID.toString(), sink);
        calc.removeListener(Calc.SHAPE_EVENTS_IID.toString(), sink);
        calc.invoke("fire", new Object[] {"grown", new Integer(3)});
        calc.removeListener(Calc.SHAPE_EVENTS2_IID.toString(), sink);
        calc.invoke("fire", new Object[] {"shrunk", new Integer(1)});
        // Removing from the first interface only leaves "grown" delivered once; removing from both
        // would give 0, from neither 2; "shrunk" comes after both removals.
        assertEquals(1, sink.events.size());
    }

    @Test
    void anInterfaceTheObjectDoesNotSourceIsTheNoConnectionError() {
        AutomationException e = assertThrows(AutomationException.class,
                () -> calc.addListener(Calc.ADDER_IID.toString(), new Sink()));
        // The exact code is checked, not just the exception type.
        assertEquals(0x80040200L, e.getCode());
    }

    /** A source with an add method but no remove method: no event set. */
    public static class HalfSource {
        public void addShapeListener(ShapeListener l) {
        }
    }

    @Test
    void listenerMethodsAreTheTargetsEventSetForTheProxysInterface() throws Exception {
        ExportedObject calcProxy = new ExportedObject(new Calc(), null);
        // The proxy class maps to the listener interface it implements; a class that implements
        // none gives null.
        assertEquals(ShapeListener.class, calcProxy.adviseArgument(ShapeListenerProxy.class));
        java.lang.reflect.Method add = calcProxy.findAdviseMethod(ShapeListener.class.getName(), ShapeListener.class);
        assertEquals(Calc.class.getMethod("addShapeListener", new Class[] {ShapeListener.class}), add);
        assertEquals(Calc.class.getMethod("removeShapeListener", new Class[] {ShapeListener.class}),
                calcProxy.findUnadviseMethod(add));
        // A null interface class still finds the method by the interface name alone.
        assertEquals(add, calcProxy.findAdviseMethod(ShapeListener.class.getName(), null));
        assertEquals(null, calcProxy.adviseArgument(Dispatch.class));
        assertEquals(null, calcProxy.findAdviseMethod(Runnable.class.getName(), null));

        ExportedObject half = new ExportedObject(new HalfSource(), null);
        assertEquals(null, half.findAdviseMethod(ShapeListener.class.getName(), ShapeListener.class));
        assertEquals(ShapeListenerProxy.class, half.findInterfaceClass(ShapeListener.class.getName()));
    }

    static Vector walk(Dispatch collection) throws Exception {
        // A one-element array inside an array: the call fills it as an out parameter.
        Object[] enumerator = {new VariantEnumeration[1]};
        collection.vtblInvoke(ComConstants.IID_VB_COLLECTION.toString(), 11, enumerator);
        VariantEnumeration e = ((VariantEnumeration[]) enumerator[0])[0];
        Vector items = new Vector();
        while (e.hasMoreElements()) {
            items.addElement(e.nextElement());
        }
        // Past the end, nextElement throws rather than returning null.
        assertThrows(NoSuchElementException.class, () -> e.nextElement());
        return items;
    }

    @Test
    void aTypedCallsErrorComesBackInTheResponseHeader() throws Exception {
        Object[] enumerator = {new VariantEnumeration[1]};
        ((Dispatch) calc.invoke("items", new Object[0])).vtblInvoke(ComConstants.IID_VB_COLLECTION.toString(), 11, enumerator);
        VariantEnumeration e = ((VariantEnumeration[]) enumerator[0])[0];
        // a Java enumeration can't start again: Reset is E_NOTIMPL
        AutomationException error = assertThrows(AutomationException.class,
                () -> e.vtblInvoke(ComConstants.IID_IENUM_VARIANT.toString(), 5, new Object[0]));
        // The code is read from the typed call's response header.
        assertEquals(0x80004001L, error.getCode());
    }

    @Test
    void anItemPastTheEndIsTheServersError() throws Exception {
        Dispatch items = (Dispatch) calc.invoke("items", new Object[0]);
        // Index 99 is past the two items; the server's error comes back as an AutomationException.
        assertThrows(AutomationException.class, () -> items.vtblInvoke(ComConstants.IID_VB_COLLECTION.toString(), 7,
                new Object[] {new Integer(99), new Object[1]}));
    }

    @Test
    void theCollectionInterfaceLoadsFirstInAFreshRuntime() throws Exception {
        // A null parent means nothing already loaded here is shared, so static initialisation runs
        // again from the start.
        ClassLoader fresh = new java.net.URLClassLoader(
                new java.net.URL[] {_CollectionProxy.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        // it reaches InterfaceDesc as it loads: neither may read the other's descriptor before it is made
        Class.forName(_CollectionProxy.class.getName(), true, fresh);
    }

    @Test
    void aVectorAndAnEnumerationAreWalkedItemByItem() throws Exception {
        Vector expected = new Vector();
        expected.addElement("a");
        expected.addElement(new Integer(2));
        // A Vector and an Enumeration on the server both give the same items in the same order.
        assertEquals(expected, walk((Dispatch) calc.invoke("items", new Object[0])));
        assertEquals(expected, walk((Dispatch) calc.invoke("elements", new Object[0])));
    }
}

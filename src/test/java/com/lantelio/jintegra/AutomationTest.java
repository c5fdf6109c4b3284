package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Date;

import com.dorrotor.license.LicenseException;
import com.lantelio.ForkedJvm;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls by name and by vtable on an object activated by CLSID through the
 * stand-in activator in a second JVM; behind the licence check in both.
 */
class AutomationTest {

    static Process server;
    static Dispatch calc;

    @BeforeAll
    static void activate() throws Exception {
        BehindLicence.start();
        server = ForkedJvm.start(new java.io.File("."), ActivatorServer.class.getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = in.readLine();
        while (!line.matches("[0-9]+")) {
            line = in.readLine();
        }
        ClientConnectionHandler.resolverPort = Integer.parseInt(line);
        calc = new Dispatch(ActivatorServer.CLSID, InetAddress.getLoopbackAddress().getHostAddress(), null);
    }

    @AfterAll
    static void stop() throws Exception {
        server.destroy();
        server.waitFor();
    }

    @Test
    void activationByClsidGivesADispatch() throws Exception {
        assertEquals(new Integer(1), calc.get("count"));
    }

    @Test
    void propertiesAndFieldsAreReadAndWritten() throws Exception {
        calc.put("label", "x");
        assertEquals("x", calc.get("label"));
        calc.put("count", new Integer(5));
        assertEquals(new Integer(5), calc.get("count"));
        calc.put("count", new Integer(1));
    }

    @Test
    void methodsTakeAndGiveEachKindOfValue() throws Exception {
        assertEquals(new Integer(5), calc.invoke("add", new Object[] {new Integer(2), new Integer(3)}));
        assertEquals(new Double(1.5), calc.invoke("half", new Object[] {new Double(3)}));
        assertEquals(Boolean.FALSE, calc.invoke("not", new Object[] {Boolean.TRUE}));
        assertEquals("AB", calc.invoke("upper", new Object[] {"ab"}));
        assertNull(calc.invoke("upper", new Object[] {null}));
        Date day = new Date(1000000000000L);
        assertEquals(new Date(day.getTime() + 86400000L), calc.invoke("nextDay", new Object[] {day}));
        assertArrayEquals(new int[] {3, 2, 1}, (int[]) calc.invoke("reverse", new Object[] {new int[] {1, 2, 3}}));
    }

    @Test
    void aMethodByNameIsTheOverloadThatTakesTheValues() throws Exception {
        Dispatch items = (Dispatch) calc.invoke("items", new Object[0]);
        assertEquals(Boolean.TRUE, items.invoke("remove", new Object[] {"a"}));
        assertEquals(new Integer(1), items.invoke("size", new Object[0]));
    }

    @Test
    void objectReferencesGoBothWays() throws Exception {
        Dispatch other = (Dispatch) calc.invoke("other", new Object[0]);
        assertEquals(new Integer(42), other.get("count"));
        assertEquals(new Integer(42), calc.invoke("countOf", new Object[] {other}));
    }

    @Test
    void nestedCallsBackAndForthReturn() throws Exception {
        // here -> there -> here -> there, all in the first call's causality
        assertEquals(calc.get("count"), calc.invoke("countBack", new Object[] {new Calc()}));
    }

    @Test
    void aJavaExceptionArrivesWithItsCodeAndSource() throws Exception {
        AutomationException e = assertThrows(AutomationException.class,
                () -> calc.invoke("fail", new Object[] {"boom"}));
        assertEquals(0x80004005L, e.getCode());
        assertEquals(IllegalStateException.class.getName(), e.getSource());
        assertEquals("boom", e.getDescription());
    }

    @Test
    void anUnknownNameIsTheUnknownNameError() throws Exception {
        AutomationException e = assertThrows(AutomationException.class,
                () -> calc.invoke("noSuchMember", new Object[0]));
        assertEquals(0x80020006L, e.getCode());
    }

    @Test
    void aTypedCallGivesWhatTheCallByNameGives() throws Exception {
        Object[] args = {new Integer(2), new Integer(3), new int[1]};
        calc.vtblInvoke(Calc.ADDER_IID.toString(), 7, args);
        assertEquals(calc.invoke("add", new Object[] {new Integer(2), new Integer(3)}),
                new Integer(((int[]) args[2])[0]));
    }

    @Test
    void aRecordIsPassedByValueInATypedCall() throws Exception {
        Adder.Pair pair = new Adder.Pair();
        pair.a = 4;
        pair.b = 5;
        Object[] args = {pair, new int[1]};
        calc.vtblInvoke(Calc.ADDER_IID.toString(), 8, args);
        assertEquals(9, ((int[]) args[1])[0]);
    }

    @Test
    void theRuntimeRefusesToStartWithoutALicence() {
        assertThrows(LicenseException.class, () -> Dispatch.initRuntime());
    }
}

package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A JVM registered under a name, whose Jvm object COM clients reach at the
 * machine's fixed OXID and this object's fixed OID and IPID: it creates Java
 * objects for them by class name. Publishing the name to Windows is out of
 * reach here.
 */
public class Jvm {

    /** The fixed OID of the Jvm object. */
    static final long OID = 1;
    /** The fixed IPID of the Jvm object's IDispatch (a numbered stand-in). */
    static final Uuid IPID = ComConstants.standIn(0xff);

    private static Hashtable byName = new Hashtable();
    private static Jvm current;

    private final String name;

    private Jvm(String name) {
        this.name = name;
    }

    /**
     * Registers this JVM: it listens on the machine's resolver port, and serves
     * its Jvm object there.
     */
    public static synchronized void register(String name) throws IOException {
        // Only the first call registers. Later calls return at once, whatever the name, so find
        // knows one name only.
        if (current != null) {
            return;
        }
        // The listener and the bindings are set up before the Jvm object is exported.
        LocalConnectionHandler.initialize(ClientConnectionHandler.resolverPort);
        OxidResolver.getBindings();
        Jvm jvm = new Jvm(name);
        ExportedObject exported = new ExportedObject(jvm, OID, jvm);
        // The object starts with one reference of its own, before any client holds one.
        exported.addReference(1);
        exported.registerInterface(IPID, ComConstants.IID_IDISPATCH);
        ProxyRegistry.export(jvm, exported);
        byName.put(name, jvm);
        current = jvm;
        // Signaled last, once current is set.
        NativeInitInproc.signalAll();
    }

    public static Jvm find(String name) {
        return (Jvm) byName.get(name);
    }

    public static Jvm current() {
        return current;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates an object of the class named, for a COM client.
     */
    public Object newInstance(String className) throws Exception {
        // The class needs a public no-argument constructor. It is resolved through Jvm's own class
        // loader, and its exceptions go to the COM client.
        return Class.forName(className).newInstance();
    }
}

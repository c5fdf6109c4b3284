package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An object reference (MS-DCOM OBJREF): a standard reference to an interface
 * of an object of an exporter (OXID), or a custom one carrying an error. On the
 * client side it holds public references on the object, which it gives back
 * when released.
 */
class StdObjRef {

    /** The OBJREF signature, MEOW. */
    static final long SIGNATURE = 0x574f454dL;
    static final int OBJREF_STANDARD = 1;
    static final int OBJREF_CUSTOM = 4;
    /** Public references that each standard reference hands out. */
    static final int PUBLIC_REFS = 5;

    Uuid iid;
    private long flags;
    private int cPublicRefs;
    long oxid;
    long oid;
    Uuid ipid;
    private BindingList bindings;

    RemoteObjectRef exporter;
    private boolean released;

    // a custom reference carries an error
    private long errorCode;
    private String errorSource;
    private String errorDescription;

    /**
     * A reference to an object that this JVM exports.
     */
    StdObjRef(long oid, long oxid, BindingList bindings, Uuid ipid) {
        this.oid = oid;
        this.oxid = oxid;
        this.bindings = bindings;
        this.ipid = ipid;
        this.cPublicRefs = PUBLIC_REFS;
    }

    /**
     * Reads a bare STDOBJREF, as in a RemQueryInterface result; attach says whose it is.
     */
    StdObjRef(PacketReader in) throws IOException {
        readStd(in);
    }

    /**
     * Reads an MInterfacePointer holding a standard OBJREF.
     */
    StdObjRef(boolean b, PacketReader in) throws IOException {
        this(b, false, in);
    }

    /**
     * Reads an MInterfacePointer holding a standard or a custom (error) OBJREF.
     */
    StdObjRef(boolean b, boolean c, PacketReader in) throws IOException {
        // An MInterfacePointer is the byte count, the count again as the conformant array's
        // maximum, then the OBJREF bytes.
        long size = in.readUint32(null, null);
        in.readUint32(null, null);
        byte[] data = new byte[(int) size];
        in.readFully(data, null);
        PacketReader o = in.createOverBytes(data);
        // The OBJREF inside is read little-endian whatever the outer packet's byte order.
        o.setLittleEndian(true);
        o.readUint32(null, null);
        int kind = (int) o.readUint32(null, null);
        iid = o.readUuid(null, null);
        if (kind == OBJREF_CUSTOM) {
            // Past the handler's CLSID and two 32-bit fields sits the error, laid out as
            // writeErrorCustomObjRef writes it.
            o.readUuid(null, null);
            o.readUint32(null, null);
            o.readUint32(null, null);
            errorCode = o.readUint32(null, null);
            // Empty strings come back as null, so a null source or description written as ""
            // reaches toException as null again.
            errorSource = nullIfEmpty(o.readCountedWideString(null));
            errorDescription = nullIfEmpty(o.readCountedWideString(null));
            return;
        }
        // The standard reference is followed by the bindings of the exporter's resolver.
        readStd(o);
        bindings = new BindingList(o);
        // Only references to objects this JVM does not export get an exporter and count their
        // public references there; local ones keep exporter null, so release does nothing for
        // them.
        if (getTarget() == null) {
            exporter = RemoteOxidResolver.forEndpoint(bindings, null).getOrCreateEntry(oxid);
            exporter.addRef(ipid, oid, cPublicRefs);
        }
    }

    private static String nullIfEmpty(String s) {
        return s.length() == 0 ? null : s;
    }

    private void readStd(PacketReader in) throws IOException {
        flags = in.readUint32(null, null);
        cPublicRefs = (int) in.readUint32(null, null);
        oxid = in.readAlignedLong(null, null);
        oid = in.readAlignedLong(null, null);
        ipid = in.readUuid(null, null);
    }

    int getCPublicRefs() {
        return cPublicRefs;
    }

    BindingList getBindings() {
        return bindings;
    }

    /**
     * Writes the STDOBJREF.
     */
    void writeTo(PacketWriter w) throws IOException {
        // Field order must match readStd: flags, public references, OXID, OID, IPID.
        w.writeUint32(flags, null, null);
        w.writeUint32(cPublicRefs, null, null);
        w.writeAlignedUint64(oxid, null, null);
        w.writeAlignedUint64(oid, null, null);
        w.writeUuid(ipid, null);
    }

    /**
     * Writes the MInterfacePointer of a standard OBJREF for the interface.
     */
    void writeTo(PacketWriter w, Uuid iid, boolean b) throws IOException {
        // The OBJREF is built apart so that its byte length can be written before it.
        PacketWriter o = new PacketWriter(true, null);
        o.writeUint32(SIGNATURE, null, null);
        o.writeUint32(OBJREF_STANDARD, null, null);
        o.writeUuid(iid, null);
        writeTo(o);
        bindings.write(o);
        writeBlob(w, o.toByteArray());
    }

    private static void writeBlob(PacketWriter w, byte[] data) throws IOException {
        // The length goes out twice, as the byte count and as the conformant array's maximum, as
        // the reading constructor expects.
        w.writeUint32(data.length, null, null);
        w.writeUint32(data.length, null, null);
        w.writeRaw(data, 0, data.length, null);
    }

    /**
     * Writes the error as a custom OBJREF in an MInterfacePointer a multiple of
     * 8 long, and the 4 bytes that the ORPCTHAT's error extent pads with.
     */
    static void writeErrorCustomObjRef(PacketWriter w, AutomationException e) throws IOException {
        PacketWriter o = new PacketWriter(true, null);
        o.writeUint32(SIGNATURE, null, null);
        o.writeUint32(OBJREF_CUSTOM, null, null);
        o.writeUuid(ComConstants.ERR_UUID3, null);
        o.writeUuid(ComConstants.ERROR_HANDLER_CLSID, null);
        o.writeUint32(0, null, null);
        o.writeUint32(0, null, null);
        o.writeUint32(e.getCode(), null, null);
        // A null source or description goes out as an empty string.
        o.writeWideStringCounted(e.getSource() == null ? "" : e.getSource(), null);
        o.writeWideStringCounted(e.getDescription() == null ? "" : e.getDescription(), null);
        o.align(8);
        writeBlob(w, o.toByteArray());
        w.writeUint32(0, null, null);
    }

    AutomationException toException() {
        return new AutomationException(errorCode, errorDescription, errorSource);
    }

    /**
     * @return the Java object, if this JVM exports the object referred to; else null
     */
    Object getTarget() {
        // Objects this JVM exports carry its start time as their OXID; any other OXID belongs to
        // another exporter.
        if (oxid != ProxyRegistry.getStartTime()) {
            return null;
        }
        ExportedObject exported = ProxyRegistry.findByOid(new Long(oid));
        return exported == null ? null : exported.target;
    }

    String getIdentity() {
        return Long.toHexString(oxid) + Long.toHexString(oid) + ipid;
    }

    public String toString() {
        return getIdentity();
    }

    /**
     * Makes this reference, read from a RemQueryInterface result, one of the exporter's.
     */
    void attach(BindingList endpoint, RemoteObjectRef exporter, Uuid iid) {
        this.exporter = exporter;
        this.iid = iid;
        // A reference read with its own bindings keeps them; a bare STDOBJREF has none and takes
        // the endpoint's.
        if (bindings == null) {
            bindings = endpoint;
        }
        // The public references that came with this reference are counted on the exporter, so
        // release can give them back.
        exporter.addRef(ipid, oid, cPublicRefs);
    }

    StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException {
        // A local object is marshalled afresh, with no round trip.
        if (exporter == null) {
            return ProxyRegistry.marshal(getTarget(), iid, authInfo);
        }
        return exporter.queryInterface(ipid, iid, authInfo);
    }

    void invoke(Rpc call, Uuid iid, AuthInfo authInfo) throws IOException {
        exporter.sendRequest(ipid, call, iid, authInfo);
    }

    /**
     * A reference to hand to a third party: for a remote object, with public
     * references of its own (RemAddRef), for a local one, a new one.
     */
    StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException {
        if (exporter == null) {
            return ProxyRegistry.marshal(getTarget(), iid, authInfo);
        }
        // Five more references are taken from the exporter first, so the copy's five belong to the
        // third party and this reference's own count is untouched.
        exporter.addRefRemote(ipid, oid, PUBLIC_REFS, authInfo);
        // The copy has no exporter, so releasing it here gives nothing back.
        StdObjRef copy = new StdObjRef(oid, oxid, bindings, ipid);
        copy.flags = flags;
        copy.iid = iid;
        return copy;
    }

    /**
     * Gives the public references back, once.
     */
    void release(AuthInfo authInfo) {
        // The flag is set under the lock so that concurrent releases give the references back only
        // once; the remote call is made outside it.
        synchronized (this) {
            if (released || exporter == null) {
                return;
            }
            released = true;
        }
        try {
            if (RemoteObjectRef.delayRelease) {
                exporter.addBatchedRef(ipid, oid, cPublicRefs);
            } else {
                exporter.releaseRemoteRef(ipid, oid, cPublicRefs, false, authInfo);
            }
        } catch (IOException e) {
            Log.log(2, e.toString());
        }
    }
}

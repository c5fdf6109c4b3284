/*
 * Keeps reference counts for the objects behind one exporter id and sends the matching remote
 * AddRef, Release and QueryInterface calls. Counts are kept twice, once per interface pointer id
 * and once per object id, and both tables change together under this object's lock. Every remote
 * call first goes through ensureBound, which resolves a missing binding through the manager. It
 * then opens a ClientConnectionHandler and invokes an Rpc with oid and oxid. Releases can be
 * queued in pendingRefs and sent later as one RemRelease by flushBatchedRefs. After releaseAll,
 * queryInterface and sendRequest throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracks the references held on objects of one remote object exporter (OXID) and issues the
 * remote AddRef, Release and QueryInterface calls for them. The reference counts are kept by this
 * object, per object id and per reference id.
 */
final class RemoteObjectRef {

    private long oxid;
    /**
     * Passed as the object argument to every IRemUnknown invoke. The two-argument constructor
     * leaves it null until rebind sets it.
     */
    private Uuid oid;
    /**
     * Null until a binding is supplied or ensureBound resolves one, so remote calls must go
     * through ensureBound first.
     */
    private BindingList exporter;
    /**
     * Maps an interface pointer Uuid to its Accumulator. An entry is removed when its total
     * reaches exactly zero.
     */
    private Hashtable refsByUuid;
    /**
     * Same counts as refsByUuid, keyed by the object id boxed as a Long.
     */
    private Hashtable refsById;
    /**
     * Set only by releaseAll, and it is never cleared afterwards.
     */
    private boolean released;

    /**
     * When true, releaseRef drops this entry from the manager as soon as both count tables are
     * empty.
     */
    static boolean delayRelease;
    /**
     * Releases already taken off the local counts but not yet sent. flushBatchedRefs swaps it for
     * a fresh table.
     */
    private Hashtable pendingRefs;
    private RemoteOxidResolver manager;

    AuthInfo authInfo;
    static boolean asyncRelease;

    long getOxid() {
        return oxid;
    }

    int getMajorVersion() {
        return manager.getMajorVersion();
    }

    int getMinorVersion() {
        return manager.getMinorVersion();
    }

    /**
     * Adds refs to both tables. A new key stores its own Accumulator, and its logged count is refs
     * itself. For example, a first call with refs 5 logs 5, and a later call with 3 logs acc.total
     * after add(3).
     */
    void addRef(Uuid ipid, long objectId, int refs) {
        boolean debug = Dispatch.debug;

        Log.log(2, decodeString("") + refs + decodeString("") + ipid + decodeString("") + objectId);

        // Two separate Accumulators are built because sharing one instance between the two tables
        // would count every later add twice.
        Accumulator accnew = new Accumulator(refs);

        Accumulator acc2 = new Accumulator(refs);
        boolean newId = false;
        String str = "";
        Long id = new Long(objectId);
        int refcount1 = 0;
        int refcount2 = 0;

        // Both lookups and updates happen under one lock, so releaseRef never sees one table
        // updated and the other not.
        synchronized (this) {

            boolean newIpid = false;
            Accumulator acc = (Accumulator) refsByUuid.get(ipid);

            Log.log(3, decodeString("") + acc);

            if (acc == null) {
                newIpid = true;
            }

            if (newIpid) {
                refsByUuid.put(ipid, accnew);
                if (debug) {
                    acc = accnew;
                }
            } else {
                acc.add(refs);
            }

            refcount1 = newIpid ? refs : acc.total;

            Accumulator accbyid = (Accumulator) refsById.get(id);

            Log.log(3, decodeString("") + accbyid);

            if (accbyid == null) {
                newId = true;
            }

            if (newId) {
                refsById.put(id, acc2);
                if (debug) {
                    accbyid = acc2;
                }
            } else {
                accbyid.add(refs);
            }

            refcount2 = newId ? refs : accbyid.total;
        }

        str = str + decodeString("") + ipid + decodeString("") + refcount1;

        Log.log(3, str + decodeString("") + objectId + decodeString("") + refcount2);
    }

    /**
     * Subtracts refs from both tables. A key that is not found leaves its logged count at 0 and
     * logs a non-existent release error. A total that goes below zero stays in the table and logs
     * a too-many-releases error.
     */
    void releaseRef(Uuid uuid, long refid, int refs) {
        boolean debug = Dispatch.debug;

        Log.log(3, decodeString("") + refs + decodeString("") + uuid + decodeString("") + refid);

        Accumulator acc = null;
        Accumulator accbyid = null;

        String str = "";
        Long id = new Long(refid);
        int refcount1 = 0;
        int refcount2 = 0;

        synchronized (this) {
            acc = (Accumulator) refsByUuid.get(uuid);

            if (acc != null) {
                acc.subtract(refs);
                refcount1 = acc.total;

                if (refcount1 == 0) {
                    refsByUuid.remove(uuid);
                }
            }

            accbyid = (Accumulator) refsById.get(id);

            if (accbyid != null) {
                accbyid.subtract(refs);
                refcount2 = accbyid.total;

                if (refcount2 == 0) {
                    refsById.remove(id);
                }
            }

            // Both tables must be empty, so leftover ids under either key keep the manager entry
            // alive.
            if (delayRelease && refsByUuid.size() == 0 && refsById.size() == 0) {
                manager.removeEntry(oxid);
            }
        }

        if (acc == null) {
            Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decodeString(""), uuid));
            if (!debug) {

            } else {
                str += decodeString("") + uuid + decodeString("") + refcount1;
            }
        } else {
            str += decodeString("") + uuid + decodeString("") + refcount1;
        }

        if (refcount1 < 0) {
            Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decodeString(""), uuid));
        }

        if (accbyid == null) {
            Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decodeString(""), Long.toString(refid)));

            if (!debug) {

            } else {
                str += decodeString("") + id + decodeString("") + refcount2;
            }
        } else {
            str += decodeString("") + id + decodeString("") + refcount2;
        }

        if (refcount2 < 0) {
            Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decodeString(""), Long.toString(refid)));
        }

        Log.log(3, str);
    }

    /**
     * Queued releases are flushed first, then everything still counted per interface pointer is
     * released in one RemRelease. released is set even when that call fails with an IOException.
     */
    synchronized void releaseAll() {

        AsyncRelease.setShuttingDown(true);

        flushBatchedRefs();

        if (refsByUuid.size() == 0) {
            return;
        }

        Log.log(3, decodeString("") + refsByUuid.size() + decodeString(""));

        Rpc rel = new RemRelease(refsByUuid);
        rel.setVersion(getMajorVersion(), getMinorVersion());

        try {
            ensureBound();

            ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, ComConstants.IID_IREM_UNKNOWN, null);

            rel.invoke(ch, oid, oxid, ComConstants.IID_IREM_UNKNOWN);
        } catch (IOException ex) {
            Log.logError(Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, ex));
        }

        released = true;
    }

    /**
     * Walks a clone so that concurrent changes to refsById cannot disturb the enumeration. Only
     * ids not already in roots are appended, so duplicates across several exporters are added
     * once.
     */
    void collectOids(Vector roots) {

        Hashtable copy = (Hashtable) refsById.clone();

        Enumeration keys = copy.keys();

        while (keys.hasMoreElements()) {
            Object obj = keys.nextElement();

            if (!roots.contains(obj)) {
                roots.addElement(obj);
            }
        }
    }

    RemoteObjectRef(long oxid, Uuid oid, BindingList binding, RemoteOxidResolver manager) {
        Log.log(2, decodeString("") + oxid + decodeString("") + oid + decodeString("") + binding);

        refsByUuid = new Hashtable();
        refsById = new Hashtable();
        pendingRefs = new Hashtable();

        this.oxid = oxid;
        this.oid = oid;
        exporter = binding;
        this.manager = manager;
    }

    /**
     * oid and exporter stay null, so the first remote call goes through manager.resolveEntry.
     */
    RemoteObjectRef(long oxid, RemoteOxidResolver manager) {
        refsByUuid = new Hashtable();
        refsById = new Hashtable();
        pendingRefs = new Hashtable();
        Log.log(2, decodeString("") + oxid + decodeString("") + manager);

        this.oxid = oxid;
        this.manager = manager;
    }

    /**
     * Replaces the target and binding without taking the lock.
     */
    void rebind(Uuid oid2, BindingList binding) {
        Log.log(2, decodeString("") + oxid + decodeString("") + oid2 + decodeString("") + binding.getName());

        oid = oid2;
        exporter = binding;
    }

    /**
     * The unlocked null check avoids locking once a binding exists. The check inside the lock
     * makes sure only one waiting thread calls resolveEntry.
     */
    private void ensureBound() throws IOException {
        if (exporter == null) {

            Log.log(3, decodeString("") + this);

            synchronized (this) {
                if (exporter == null) {
                    manager.resolveEntry(this, authInfo);
                }
            }
        }
    }

    void releaseRemoteRef(Uuid intf, long refid, int refs, boolean sync, AuthInfo ai) throws IOException {
        // With async release on and sync false, the work is handed to the executor as an
        // AsyncRelease and nothing happens on this thread.
        if (asyncRelease && !sync) {
            Dispatch.getExecutor().executeOnce(new AsyncRelease(this, intf, refid, refs), null, null);
        } else {
            // Local counts drop before the remote call, and an IOException from the call is caught
            // here.
            releaseRef(intf, refid, refs);

            Rpc rpc = new RemRelease(intf, refs);
            rpc.setVersion(getMajorVersion(), getMinorVersion());

            try {
                ensureBound();

                ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, ComConstants.IID_IREM_UNKNOWN, ai);

                rpc.invoke(ch, oid, oxid, ComConstants.IID_IREM_UNKNOWN);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * The local counts change only after invoke returns, so a failed call leaves refsByUuid and
     * refsById untouched.
     */
    void addRefRemote(Uuid intf, long refid, int refs, AuthInfo ai) throws IOException {
        Log.log(3, decodeString("") + intf);

        Rpc rpc = new RemoteAddRef(intf, refs);
        rpc.setVersion(getMajorVersion(), getMinorVersion());

        ensureBound();

        ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, ComConstants.IID_IREM_UNKNOWN, ai);

        rpc.invoke(ch, oid, oxid, ComConstants.IID_IREM_UNKNOWN);

        addRef(intf, refid, refs);
    }

    /**
     * The local counts drop right away through releaseRef, while the remote release waits in
     * pendingRefs. For example, calls for one Uuid with 1 and then 2 leave one pending
     * Accumulator, which goes out as a single RemRelease.
     */
    void addBatchedRef(Uuid uuid, long refid, int refs) {
        boolean debug = Dispatch.debug;
        releaseRef(uuid, refid, refs);

        Accumulator accnew = new Accumulator(refs);

        synchronized (this) {
            Accumulator acc = (Accumulator) pendingRefs.get(uuid);

            if (acc == null) {
                pendingRefs.put(uuid, accnew);

                if (debug) {
                    acc = accnew;
                }
            } else {
                acc.add(refs);
            }
        }
    }

    void flushBatchedRefs() {
        Log.log(3, decodeString(""));

        Hashtable tmp;

        // The table is swapped under the lock, so refs batched during the remote call land in the
        // new table and are neither lost nor sent twice.
        synchronized (this) {
            tmp = pendingRefs;
            pendingRefs = new Hashtable();
        }

        if (tmp.size() == 0) {
            Log.log(3, decodeString(""));
            return;
        }

        Log.log(2, "" + this + decodeString("") + tmp.size() + decodeString(""));

        Rpc rel = new RemRelease(tmp);
        rel.setVersion(getMajorVersion(), getMinorVersion());

        try {
            Log.log(3, this + decodeString(""));

            ensureBound();

            Log.log(3, this + decodeString(""));

            ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, ComConstants.IID_IREM_UNKNOWN, null);

            Log.log(3, this + decodeString(""));

            rel.invoke(ch, oid, oxid, ComConstants.IID_IREM_UNKNOWN);

            Log.log(3, decodeString(""));
        } catch (IOException ex) {
            // On failure the swapped-out batch is only logged and is not put back into
            // pendingRefs.
            Log.logError(Messages.translate(Messages.ERROR_RELEASING_BATCHED_OBJ_REFS, tmp, ex));
        }
    }

    /**
     * Fails after releaseAll, and throws a NullPointerException for a null riid. Returns null when
     * the response holds no interface reference. Otherwise it attaches the result to the manager's
     * endpoint with this object as its owner.
     */
    StdObjRef queryInterface(Uuid objid, Uuid riid, AuthInfo ai) throws IOException {
        checkNotReleased();

        Log.log(3, decodeString("") + riid + decodeString("") + objid);

        // an interface id is required
        if (riid == null) {
            throw new NullPointerException();
        }

        RemQueryInterface query = new RemQueryInterface(objid, riid);
        query.setVersion(getMajorVersion(), getMinorVersion());

        ensureBound();

        ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, ComConstants.IID_IREM_UNKNOWN, ai);

        query.invoke(ch, oid, oxid, ComConstants.IID_IREM_UNKNOWN);

        if (query.getInterfaceRef() == null) {
            Log.logError(Messages.translate(Messages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, riid, objid));

            return null;
        }

        StdObjRef res = query.getInterfaceRef();
        res.attach(manager.getEndpoint(), this, riid);

        return res;
    }

    void sendRequest(Uuid interfaceId, Rpc call, Uuid riid, AuthInfo ai) throws IOException {
        checkNotReleased();

        ensureBound();

        // The connection is created and selected for the target interface riid instead of
        // IRemUnknown.
        ClientConnectionHandler ch = ClientConnectionHandler.create(exporter, riid, ai);

        ch.selectInterface(riid);

        call.setVersion(getMajorVersion(), getMinorVersion());

        // interfaceId is passed where the other calls pass oid.
        call.invoke(ch, interfaceId, oxid, riid);
    }

    private void checkNotReleased() {
        if (released) {
            String msg = Messages.translate(Messages.CANNOT_USE_COM_OBJS, decodeString(""));

            Log.logError(msg);

            throw new RuntimeException(msg);
        }
    }

    @Override
    public String toString() {
        // The exporter id is shown in hexadecimal, so oxid 255 is shown as ff.
        return Messages.translate(Messages.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(oxid), exporter);
    }

    static {
        // Both flags are read once, when the class loads, and stay in non-final static fields.
        delayRelease = PlatformFlags.isReleaseDelayed();
        asyncRelease = Dispatch.isAsyncReleaseEnabled();
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decodeString(String sData) {
        char aCh[] = sData.toCharArray();
        int nLen = aCh.length;

        int i = 0;
        for (; i < nLen; ++i) {
            // Each char is XORed with one of five constants picked by its index mod 5. Applying
            // the method twice gives back the input, and empty input returns an empty string.
            switch (i % 5) {
                case 0:
                    aCh[i] ^= 57;
                    break;
                case 1:
                    aCh[i] ^= 90;
                    break;
                case 2:
                    aCh[i] ^= 105;
                    break;
                case 3:
                    aCh[i] ^= 86;
                    break;
                default:
                    aCh[i] ^= 21;
                    break;
            }
        }
        return new String(aCh);
    }
}

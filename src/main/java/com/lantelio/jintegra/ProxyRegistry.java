/*
 * Keeps the server-side tables of exported objects and answers remote reference-management
 * requests against them. Two static Hashtables map object ids (boxed as Long) and Uuids to
 * ExportedObject entries, and exportedObjects maps each local Java object to its entry; these
 * tables are static and shared by every instance. marshal turns a local or remote object into a
 * StdObjRef, creating an entry through createExport when none exists. handleQueryInterface,
 * handleRelease and handleReleaseLocked read a request with PacketReader, look entries up by Uuid
 * and write a reply with PacketWriter. ageEntries and expireProxies are sweeps a caller runs over
 * exportedObjects against the current time.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProxyRegistry {

    private int sequenceNo;
    private static volatile int nextId;
    /**
     * Keyed by a Long built from the object id, which is why findByOid takes a Long; an Integer
     * key would never match.
     */
    private static Hashtable objectsByOid = new Hashtable();
    private static Hashtable objectsByUuid = new Hashtable();
    /**
     * Created once when the class initialises and returned unchanged by getInstanceUuid.
     */
    private static Uuid instanceUuid = new Uuid();
    /**
     * Captured at class initialisation, not per instance; the constructor only logs it.
     */
    private static long startTime = System.currentTimeMillis();
    /**
     * Fetched once at class initialisation, so createExport always asks the executor Dispatch
     * returned at that moment.
     */
    private static Executor executor = Dispatch.getExecutor();
    private static boolean licensed = false;
    /**
     * While null, createExport lets every object be exported.
     */
    private static ObjectExportChecker exportChecker = null;
    /**
     * Static, so each new instance replaces the BindingList that getOwner returns to all callers.
     */
    private static BindingList owner;
    /**
     * marshal holds this table's monitor while it looks up or creates an entry, so two threads
     * marshalling the same object end up sharing one entry.
     */
    static JHashtable exportedObjects = new JHashtable();

    static String describe()
    {
        return decode("") + objectsByOid.size() + decode("") + objectsByUuid.size();
    }

    /**
     * The flag is set only when the caller's class name starts with the decoded prefix; otherwise
     * LicenseException is thrown first and the flag is left as it was.
     */
    protected static synchronized void checkLicense(Class caller)
    {
        if(!caller.getName().startsWith(decode("")))
            throw new LicenseException(decode(""));
        licensed = true;
    }

    static void printTableSizes(PrintStream stream)
    {
        stream.println(decode("") + objectsByOid.size());
        stream.println(decode("") + objectsByUuid.size());
    }

    /**
     * Once a non-null checker is installed, every later call throws SecurityException; installing
     * null leaves the slot open for another call.
     */
    static synchronized void setExportChecker(ObjectExportChecker checker)
        throws SecurityException
    {
        if(exportChecker != null)
        {
            throw new SecurityException(Messages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
        } else
        {
            exportChecker = checker;
            return;
        }
    }

    static void logTables()
    {
        Log.log(3, decode("") + objectsByOid);
        Log.log(3, decode("") + objectsByUuid);
    }

    /**
     * A null reference gives null rather than a NullPointerException.
     */
    static Object resolveObject(StdObjRef ref)
    {
        if(ref == null)
            return null;
        else
            return ref.getTarget();
    }

    static long getStartTime()
    {
        return startTime;
    }

    static void registerUuid(Uuid uuid, ExportedObject exported)
    {
        objectsByUuid.put(uuid, exported);
    }

    /**
     * Boxes the id to a Long so it matches the keys that findByOid and removeOid use.
     */
    static void registerOid(long l, ExportedObject exported)
    {
        objectsByOid.put(new Long(l), exported);
    }

    static void removeUuid(Uuid uuid)
    {
        objectsByUuid.remove(uuid);
    }

    static void removeOid(long l)
    {
        objectsByOid.remove(new Long(l));
    }

    static Uuid getInstanceUuid()
    {
        return instanceUuid;
    }

    static ExportedObject findByUuid(Uuid uuid)
    {
        return (ExportedObject)objectsByUuid.get(uuid);
    }

    static ExportedObject findByOid(Long oid)
    {
        return (ExportedObject)objectsByOid.get(oid);
    }

    static BindingList getOwner()
    {
        return owner;
    }

    ProxyRegistry(BindingList bindingList)
    {
        owner = bindingList;
        Log.log(2, decode("") + bindingList + decode("") + startTime);
    }

    /**
     * Builds a fresh writer in response mode and passes it, the unread reader and every request
     * field to a RequestTask; this method itself writes nothing to the writer.
     */
    void scheduleCall(PduServerConnection connection, PacketReader reader, int i, long l, int j, Uuid uuid, Uuid uuid1, int k, CallerCredentials credentials, PrintStream stream)
    {
        PacketWriter writer = new PacketWriter(true, stream);
        writer.setResponseMode(true);
        RequestTask.dispatch(new RequestTask(this, connection, reader, writer, i, l, j, uuid, uuid1, k, credentials));
    }

    /**
     * Reads the target Uuid and a count of interface ids, then writes one entry per id, either a
     * reference from queryInterface or a zeroed placeholder, followed by an overall status.
     */
    void handleQueryInterface(PacketReader reader, PacketWriter writer)
        throws IOException
    {
        reader.begin(decode(""));
        Uuid uuid = reader.readUuid(decode(""), decode(""));
        reader.readUint32(decode(""), decode(""));
        int i = reader.readInt(decode(""), decode(""));
        reader.readUint32(decode(""), decode(""));
        // A negative count is rejected here; otherwise the loop below would read nothing and the
        // reply would echo the negative count.
        if(i < 0)
            throw new IOException("Invalid interface count: " + i);
        Vector iidList = new Vector();
        int j = 0;
        // Reads exactly i ids; with i of 0 nothing is read, allFound stays true and the status
        // written is 0.
        do
        {
            if(j >= i)
                break;
            iidList.addElement(reader.readUuid(decode(""), decode("") + j + ""));
            j++;
        } while(true);
        reader.end();
        Uuid iids[] = new Uuid[iidList.size()];
        iidList.copyInto(iids);
        writer.begin(decode(""));
        writer.begin(decode(""));
        // The lookup comes after the whole request is read, so the reader is fully consumed even
        // when the Uuid is unknown.
        ExportedObject exported = findByUuid(uuid);
        if(exported != null)
        {
            Log.log(2, decode("") + exported);
            // A non-zero referent id marks the result array as present; the unknown-object branch
            // writes 0 in this slot instead.
            writer.writeUint32(writer.nextReferentId(), decode(""), decode(""));
            writer.writeInt(i, decode(""), decode(""));
            boolean allFound = true;
            boolean noneFound = true;
            int k = 0;
            do
            {
                if(k >= i)
                    break;
                StdObjRef ref = exported.queryInterface(iids[k]);
                if(ref != null)
                {
                    noneFound = false;
                    Log.log(3, decode("") + ref.getIdentity());
                    writer.writeUint32(0L, decode(""), decode(""));
                    writer.writeUint32(writer.nextReferentId(), decode(""), decode(""));
                    ref.writeTo(writer);
                } else
                {
                    // An unsupported id still gets a fixed-layout entry of zeros and a null Uuid,
                    // so the entries stay in the same order as the requested ids.
                    allFound = false;
                    Object args[] = {
                        uuid, exported, iids[k]
                    };
                    Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_IID_NOT_SUPPORTED, args));
                    writer.writeUint32(2147500034L, decode(""), decode(""));
                    writer.align(8);
                    writer.writeUint32(0L, decode(""), decode(""));
                    writer.writeUint32(0L, decode(""), decode(""));
                    writer.writeAlignedUint64(0L, decode(""), decode(""));
                    writer.writeAlignedUint64(0L, decode(""), decode(""));
                    writer.writeUuid(ComConstants.NULL_UUID, decode(""));
                }
                k++;
            } while(true);
            // S_OK when every interface was found, E_NOINTERFACE when none was, S_FALSE otherwise
            long l = 1L;
            // Example: with three ids where only the second is supported, allFound and noneFound
            // both end false and the status stays 1.
            if(allFound)
                l = 0L;
            else
            if(noneFound)
                l = 2147500034L;
            writer.writeUint32(l, decode(""), decode(""));
        } else
        {
            // An unknown Uuid gets a zero pointer in place of the results plus an error code, with
            // no per-interface entries.
            Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, decode(""), uuid));
            writer.writeUint32(0L, decode(""), decode(""));
            writer.writeUint32(2147549460L, decode(""), decode(""));
        }
        writer.end();
        writer.end();
    }

    /**
     * Reads a count of entries, each a Uuid, a count and a further word; a known Uuid gets result
     * 0 and its count passed to addReference, an unknown one gets 1. Results go back in request
     * order, preceded by their number and followed by a zero status.
     */
    void handleRelease(PacketReader reader, PacketWriter writer)
        throws IOException
    {
        reader.begin(decode(""));
        int i = reader.readInt(decode(""), decode(""));
        reader.readUint32(decode(""), decode(""));
        if(i < 0)
            throw new IOException("Invalid reference count: " + i);
        Vector resultList = new Vector();
        Log.log(2, decode("") + i + decode(""));
        for(int j = 0; j < i; j++)
        {
            reader.begin(decode("") + j + "");
            Uuid uuid = reader.readUuid(decode(""), decode(""));
            long l = reader.readUint32(decode(""), decode(""));
            reader.readUint32(decode(""), decode(""));
            ExportedObject exported = findByUuid(uuid);
            if(exported != null)
            {
                Log.log(3, decode("") + l + decode("") + instanceUuid + decode("") + exported + "");
                resultList.addElement(new Long(0L));
                // The count, read as an unsigned 32-bit value, is cast to int before addReference.
                exported.addReference((int)l);
            } else
            {
                Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decode(""), uuid));
                resultList.addElement(new Long(1L));
            }
            reader.end();
        }

        reader.end();
        long results[] = toLongArray(resultList);
        writer.begin(decode(""));
        writer.writeInt(results.length, decode(""), decode(""));
        for(int k = 0; k < results.length; k++)
            writer.writeUint32(results[k], decode(""), decode("") + k + "");

        writer.writeUint32(0L, decode(""), decode(""));
        writer.end();
    }

    /**
     * Same request layout as handleRelease, but each known entry has release called under the
     * exportedObjects monitor, the lock marshal holds, so a release cannot interleave with
     * marshal's lookup-or-create step. Unlike handleRelease, the reply has no leading result
     * count.
     */
    void handleReleaseLocked(PacketReader reader, PacketWriter writer)
        throws IOException
    {
        reader.begin(decode(""));
        int i = reader.readInt(decode(""), decode(""));
        reader.readUint32(decode(""), decode(""));
        if(i < 0)
            throw new IOException("Invalid reference count: " + i);
        Vector resultList = new Vector();
        Log.log(2, decode("") + i + decode(""));
        for(int j = 0; j < i; j++)
        {
            reader.begin(decode("") + j + "");
            Uuid uuid = reader.readUuid(decode(""), decode(""));
            long l = reader.readUint32(decode(""), decode(""));
            reader.readUint32(decode(""), decode(""));
            ExportedObject exported = findByUuid(uuid);
            if(exported != null)
            {
                Log.log(3, decode("") + l + decode("") + uuid + decode("") + exported + "");
                resultList.addElement(new Long(0L));
                synchronized(exportedObjects)
                {
                    exported.release((long)(int)l);
                }
            } else
            {
                Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decode(""), uuid));
                resultList.addElement(new Long(1L));
            }
            reader.end();
        }

        reader.end();
        long results[] = toLongArray(resultList);
        writer.begin(decode(""));
        for(int k = 0; k < results.length; k++)
            writer.writeUint32(results[k], decode(""), decode("") + k + "");

        writer.writeUint32(0L, decode(""), decode(""));
        writer.end();
    }

    /**
     * Unboxes the collected results; every element must be a Long or the cast throws
     * ClassCastException.
     */
    private static long[] toLongArray(Vector values)
    {
        long result[] = new long[values.size()];
        for(int k = 0; k < result.length; k++)
            result[k] = ((Long)values.elementAt(k)).longValue();
        return result;
    }

    static void unexport(Object target)
    {
        exportedObjects.remove(target);
    }

    /**
     * In native mode the table is bypassed and the lookup goes to NativeObjectProxy; otherwise an
     * object that was never exported gives null.
     */
    static ObjectProxy findProxy(Object target)
    {
        if(Dispatch.isNativeMode())
            return NativeObjectProxy.proxyFor(target);
        else
            return (ObjectProxy)exportedObjects.get(target);
    }

    static void export(Object target, ExportedObject exported)
    {
        exportedObjects.put(target, exported);
    }

    /**
     * An object already backed by a reference (RemoteObjRef, Dispatch or StdObjRef) is narrowed
     * with forInterface; in native mode a thunk is made instead; otherwise the object is exported
     * locally and a StdObjRef is returned for the requested interface, or the default one when
     * uuid is null.
     */
    static StdObjRef marshal(Object target, Uuid uuid, AuthInfo authInfo)
        throws IOException
    {
        StdObjRef ref = null;
        if(target instanceof RemoteObjRef)
            ref = ((RemoteObjRef)target).getJintegraDispatch().getObjRef();
        else
        if(target instanceof Dispatch)
            ref = ((Dispatch)target).getObjRef();
        else
        if(target instanceof StdObjRef)
            ref = (StdObjRef)target;
        if(ref != null)
            return ref.forInterface(uuid, authInfo);
        if(Dispatch.isNativeMode())
        {
            // Native mode defaults a null interface to IDispatch; a thunk handle of 0 means
            // nothing was produced and is reported as null.
            if(uuid == null)
                uuid = ComConstants.IID_IDISPATCH;
            long l = NativeObjectProxy.thunkFor(target, uuid.toString());
            if(l == 0L)
                return null;
            else
                return new NativeObjRef(uuid.toString(), 0, l);
        }
        ExportedObject exported = null;
        // The finally releases one reference whenever exported was set, including when
        // createStdObjRef or queryInterface throws, balancing the addReference(1) taken for an
        // existing entry.
        try
        {
            synchronized(exportedObjects)
            {
                Log.log(3, decode("") + target);
                exported = (ExportedObject)exportedObjects.get(target);
                if(exported == null)
                {
                    exported = createExport(target);
                } else
                {
                    exported.addReference(1);
                    Log.log(3, decode(""));
                }
            }
            if(uuid == null)
                return exported.createStdObjRef();
            return exported.queryInterface(uuid);
        }
        finally
        {
            if(exported != null)
                exported.release(1L);
        }
    }

    /**
     * Called only from marshal, which holds the exportedObjects monitor. A rejecting checker stops
     * the export with a MarshalledException before anything is stored; otherwise the entry records
     * the executor's thread context, or the current causality when that is null, and is put in
     * exportedObjects.
     */
    private static ExportedObject createExport(Object target)
        throws MarshalledException
    {
        if(exportChecker != null && !exportChecker.exportAllowed(target))
        {
            Log.log(3, decode("") + target + decode(""));
            throw new MarshalledException(2147549467L);
        }
        Object context = executor.getCurrentThreadContext();
        if(context == null)
            context = ObjectTable.currentCausality();
        ExportedObject exported = new ExportedObject(target, context);
        exportedObjects.put(target, exported);
        return exported;
    }

    /**
     * Passes the current time to getTimeToLive for each entry and discards the result.
     */
    static void ageEntries()
    {
        long l = System.currentTimeMillis();
        Log.log(3, decode(""));
        for(Enumeration enumeration = exportedObjects.elements(); enumeration.hasMoreElements();)
        {
            ExportedObject exported = (ExportedObject)enumeration.nextElement();
            Object context = exported.getContext();
            // objects exported on behalf of a JVM are not aged
            if(!(context instanceof Jvm))
                exported.getTimeToLive(l);
        }

        Log.log(3, decode(""));
    }

    /**
     * Expires each entry whose countZeroTime is a real deadline earlier than now, treating -1 and
     * 0 as no deadline.
     */
    static void expireProxies()
    {
        long l = System.currentTimeMillis();
        Log.log(3, decode(""));
        for(Enumeration enumeration = exportedObjects.elements(); enumeration.hasMoreElements();)
        {
            ObjectProxy proxy = (ObjectProxy)enumeration.nextElement();
            synchronized(proxy)
            {
                if(proxy.countZeroTime != -1L && proxy.countZeroTime != 0L && proxy.countZeroTime < l)
                {
                    Log.log(3, decode("") + proxy);
                    // Setting -1 before expire, under the entry's own monitor, keeps a later sweep
                    // from expiring the same entry twice.
                    proxy.countZeroTime = -1L;
                    proxy.expire();
                }
            }
        }

        Log.log(3, decode(""));
    }

    /**
     * XORs each character with a five-character key repeated by position, so n characters in give
     * n characters out and applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] result = s.toCharArray();
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = (char) (result[i] ^ "fF9i\t".charAt(i % 5));
        }
        return new String(result);
    }
}

/*
 * Serves the OXID resolver RPC interface: handleRequest dispatches on opnum to resolve, simple
 * ping, complex ping, server-alive or the second resolve form, then sends the response fragmented,
 * or sends a fault for a MarshalledException. Ping sets live in a static table mapping set id to a
 * Vector of object ids. Complex ping creates and edits those sets, and both pings refresh the
 * last-used time of each member through ProxyRegistry. The static initializer builds the binding
 * list and the ProxyRegistry before any request can be handled.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to handle resolution of oxids to string bindings.
 * Implemented in terms of the IOXIDResolver protocol.
 */
final class OxidResolver
{
    private static final Uuid resolverIid = ComConstants.IID_IOXID_RESOLVER;

    /**
     * Returns the binding list built when this class is initialized.
     * @return the BindingList
     */
     static BindingList getBindings() { return bindings; }

    private static boolean initialized = false;
    private static boolean ready = false;

    /**
     * An unsupported opnum raises MarshalledException with status 1745, which is sent back as a
     * fault. Any other IOException is swallowed and no response is sent at all.
     */
    void handleRequest(PduServerConnection pdc,
                  PacketReader in,
                  int opnum,
                  long callId,
                  int pfcFlags,
                  Uuid param2,
                  Uuid objectId,
                  int authLevel,
                  PrintStream lp)
    {
        PacketWriter out;

        try
        {
            out = new PacketWriter(true, lp);
            out.setResponseMode(true);
            switch (opnum)
            {
              case 0: // ResolveOxid
                  handleResolveOxid(in, out, false);
                  break;

              case 1: // SimplePing
                  handleSimplePing(in, out);
                  break;

              case 2: // ComplexPing
                  handleComplexPing(in, out);
                  break;

              // ServerAlive reads an empty request body and answers with a single zero status
              // word.
              case 3: // ServerAlive
                  Log.log(2, decodeString(""));
                  in.begin(decodeString(""));
                  in.end();
                  out.begin(decodeString(""));
                  out.writeUint32(0L, decodeString(""), decodeString(""));
                  out.end();
                  break;

              case 4: // ResolveOxid2
                  handleResolveOxid(in, out, true);
                  break;

              default:
                  Log.log(3, Messages.translate(Messages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
                  throw new MarshalledException(1745L);

            }
            // Reached only when the chosen handler returns normally, so a partly written response
            // is never sent.
            pdc.sendFragmented(out, callId, pfcFlags, 0L);
        }
        catch (MarshalledException e)
        {
            pdc.sendResponse(e, callId, pfcFlags);
        }
        catch (IOException e)
        {
        }
    }

    private static BindingList bindings;


    /**
     * Prints the number of ping sets and the number of client sets, one line each.
     */
    static void printStatus(PrintStream lp)
    {
        lp.println(decodeString("") + setsById.size());
        lp.println(decodeString("") + clientSets.size());
    }

    /**
     * An unknown set id gets status 1 and no member is refreshed; a known set has every member
     * refreshed and gets status 0.
     */
    private void handleSimplePing(PacketReader in, PacketWriter out) throws IOException
    {
        in.begin(decodeString(""));
        long setid = in.readAlignedLong(decodeString(""), decodeString(""));
        in.end();
        Log.log(2, decodeString("") + setid);
        Vector set = (Vector)setsById.get(new Long(setid));
        out.begin(decodeString(""));
        if (set == null)
        {
            Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET, decodeString(""), Long.toString(setid)));
            out.writeUint32(1L, decodeString(""), decodeString(""));
            out.end();
            return;
        }

        pingSetMembers(setid, set);
        out.writeUint32(0L, decodeString(""), decodeString(""));
        out.end();
    }

    /**
     * Object ids that ProxyRegistry no longer knows are skipped quietly; each known entry has its
     * last-used time reset.
     */
    private void pingSetMembers(long setid, Vector set)
    {
        Enumeration setElements = set.elements();
        while (setElements.hasMoreElements())
        {
            Long oid = (Long)setElements.nextElement();
            ExportedObject entry = ProxyRegistry.findByOid(oid);
            if (entry != null)
            {
                Log.log(3, decodeString("") + oid + decodeString("") + entry + "");
                entry.resetLastUsedTime();
            }
        }
    }

    /**
     * Adds are applied first, then the whole set is pinged, then deletes are applied. So ids added
     * in this call are refreshed, and ids being deleted are refreshed one last time before they
     * leave. The reply carries the set id, whether new or existing.
     */
    private void handleComplexPing(PacketReader in, PacketWriter out) throws IOException
    {

        ObjectSetChanges eih = new ObjectSetChanges();
        eih.readRefLists(in);
        long setid = eih.getRefId();
        Log.log(2, decodeString("") + setid); // 0 => create a new set

        Vector set = null;
        if (setid == 0)
        {
            // A set id of 0 asks for a new set, which is keyed by the current time in
            // milliseconds; for example, a request at time 1700 creates set 1700 and returns 1700.
            setid = System.currentTimeMillis(); // new set id from the current time
            set = new Vector();
            Log.log(2, decodeString("")+setid);
            setsById.put(new Long(setid), set);
        }
        else
        {
            set = (Vector)setsById.get(new Long(setid));

            // A non-zero id that is not in the table is created under that same id, not rejected.
            if (set == null)
            {
                Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT, decodeString(""), Long.toString(setid)));
                set = new Vector();
                Log.log(2, decodeString("") + setid);
                setsById.put(new Long(setid), set);
            }
        }

        Vector add = eih.getAdd();
        Vector del = eih.getDel();

        Enumeration addEnum = add.elements();
        while (addEnum.hasMoreElements())
        {
            Object oxid = addEnum.nextElement();
            Log.log(3, decodeString("") + oxid + decodeString("") + setid);
            set.addElement(oxid);
        }

        pingSetMembers(setid, set);

        Enumeration delEnum = del.elements();
        while (delEnum.hasMoreElements())
        {
            Object oxid = delEnum.nextElement();
            Log.log(3, decodeString("") + oxid + decodeString("") + setid);
            // removeElement removes only the first match, so an id added twice stays in the set
            // once after one delete.
            set.removeElement(oxid);
        }

        eih.setRefId(setid);
        eih.writeRelease(out, 0L);
    }

    /**
     * Reads the oxid, the protocol sequence count and a 32-bit word, then one short per protocol
     * sequence. The reply always describes the local bindings, whatever oxid was asked for.
     */
    private void handleResolveOxid(PacketReader in, PacketWriter out, boolean includeErrorStatus) throws IOException
    {
        String P = decodeString("") + (includeErrorStatus ? "" : "") + decodeString("");
        in.begin(P + decodeString(""));
        long oxid = in.readAlignedLong(decodeString(""), decodeString(""));
        int protocolSeqCount = in.readUnsignedShort(decodeString(""), decodeString(""));

        in.readUint32(decodeString(""), decodeString(""));
        for (int p = 0; p < protocolSeqCount; p++)
        {
            in.readUnsignedShort(decodeString(""), decodeString("") + p + "");
        }
        in.end();
        out.begin(P + decodeString(""));
        long hr = 0;
        long myOxid = ProxyRegistry.getStartTime();
        int cmp = (oxid < myOxid ? -1 : (oxid == myOxid ? 0 : 1));
        // An oxid that matches neither the registry start time nor localMachineOxid is only
        // logged; the answer is still given.
        if (cmp != 0 && oxid != localMachineOxid)
        {
            Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, P, Long.toHexString(oxid)));
        }
        Log.log(2, P + decodeString("") + oxid);

        BindingList local = ProxyRegistry.getOwner();

        Log.log(3, P + decodeString("") + local);
        out.writeUint32(out.nextReferentId(), decodeString(""), decodeString(""));
        // This length word comes before the bindings that local.write emits, and it is derived
        // from the list's total length.
        out.writeUint32(local.getTotalLength() - 2, decodeString(""), decodeString(""));
        local.write(out);
        out.writeUuid(ProxyRegistry.getInstanceUuid(), decodeString(""));
        out.writeUint32(1L, decodeString(""), decodeString(""));
        // Only the second resolve form adds the two-short block before the status.
        if (includeErrorStatus)
        {
            out.begin(decodeString(""));
            out.writeShort(5, decodeString(""), decodeString(""));
            out.writeShort(2, decodeString(""), decodeString(""));
            out.end();
        }
        // hr stays 0, so every resolve reply reports success.
        out.writeUint32(hr, decodeString(""), decodeString(""));
        out.end();

    }

    static
    {
        // The handler must be initialized before its string bindings are read in the next step.
        LocalConnectionHandler.initialize(-1);
        bindings = new BindingList();

        String bs[] = LocalConnectionHandler.getStringBindings();
        for (int p = 0; p < bs.length; p++)
        {
            // Each local string binding is added under the same protocol value, 7.
            bindings.addStringBinding(7, bs[p]);
        }

        bindings.addSecurityBinding(10, 0xffff, "");
        bindings.addSecurityBinding(0, 0, "");

        // The registry is built from the finished binding list, so both security bindings above
        // must be added first.
        serverContext = new ProxyRegistry(bindings);
        setsById = new Hashtable();
        clientId = new Uuid();
        clientSets = new Hashtable();
    }

        static final long localMachineOxid = 7021788454466775370L;

            /**
             * Static initializers run in textual order, so this instance is created only after the
             * static block has built the tables and the registry.
             */
            static OxidResolver instance = new OxidResolver();

        int seed = 117669;
        private static Hashtable setsById;

        static ProxyRegistry serverContext;

        static Uuid clientId;
        private static Hashtable clientSets;
    

    /**
     * Uses the same position-modulo-5 XOR scheme, with this class's own five values.
     */
    private static String decodeString(String encoded)
    {
        char[] s = encoded.toCharArray();

        for (int i = 0; i < s.length; i++) {
            int p;
            switch (i % 5)
            {
                case 0:
                    p = 93;
                    break;
                case 1:
                    p = 19;
                    break;
                case 2:
                    p = 76;
                    break;
                case 3:
                    p = 116;
                    break;
                default:
                    p = 49;
                    break;
            }
            s[i] = (char)(s[i] ^ p);
        }
        return new String(s);
    }

}

package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/*
 * The UUIDs below are stand-ins, not the real values: the real ones are hidden
 * strings, blank here. Each is built from its own number (standIn), so that
 * this library's client and server agree, in one JVM or two; a real Windows
 * peer does not know them.
 */
class ComConstants {

    /**
     * Pong sleep interval, in milliseconds.
     *
     * @see #ORPHAN_TIMEOUT_MINUTES
     */
    public static final long PONG_SLEEP_INTERVAL_MILLIS = 2 * 60 * 1000;

    /**
     * Orphan timeout, in minutes.
     *
     * @see #PONG_SLEEP_INTERVAL_MILLIS
     */
    public static final int ORPHAN_TIMEOUT_MINUTES = 6;
    /**
     * Milliseconds equivalent of <code>ORPHAN_TIMEOUT_MINUTES</code>.
     *
     * @see #ORPHAN_TIMEOUT_MINUTES
     */
    public static final long ORPHAN_TIMEOUT_MILLIS = ORPHAN_TIMEOUT_MINUTES
            * 60 * 1000;
    /**
     * An IID for the IDispatch interface.
     */
    public static final Uuid IID_IDISPATCH = standIn(1);
    public static final Uuid IID_IDISPATCH_EX = standIn(2);
    /**
     * An IID for the IUnknown interface.
     */
    public static final Uuid IID_IUNKNOWN = standIn(3);
    /**
     * Handler class id for errors.
     */
    public static final Uuid ERROR_HANDLER_CLSID = standIn(4);
    /**
     * Handler class id for records.
     */
    public static final Uuid RECORD_HANDLER_CLSID = standIn(5);
    /**
     * Second handler class id for records.
     */
    public static final Uuid RECORD_HANDLER_CLSID2 = standIn(6);

    /**
     * The null UUID.
     */
    public static final Uuid NULL_UUID = standIn(0);

    /**
     * Err UUIDs.
     */
    public static final Uuid ERR_UUID1 = standIn(7);

    public static final Uuid ERR_UUID2 = standIn(8);
    public static final Uuid ERR_UUID3 = standIn(9);

    public static final Uuid IID_IREM_UNKNOWN = standIn(10);
    public static final Uuid IID_ISUPPORT_ERROR_INFO = standIn(11);
    //IProvideClassInfo
    public static final Uuid IID_IPROVIDE_CLASS_INFO = standIn(12);
    /*
     * IConnectionPointContainer
     */
    public static final Uuid IID_ICONNECTION_POINT_CONTAINER = standIn(13);
    /*
     * IConnectionPoint
     */
    public static final Uuid IID_ICONNECTION_POINT = standIn(14);
    /*
     * IEnumConnections
     */
    public static final Uuid IID_IENUM_CONNECTIONS = standIn(15);

    /*
     * ITypeInfo
     */
    public static final Uuid IID_ITYPE_INFO = standIn(16);
    /*
     * ISomething
     */
    public static final Uuid IID_ISOMETHING = standIn(17);
    /*
     * _Collection
     */
    public static final Uuid IID_VB_COLLECTION = standIn(18);
    /*
     * IEnumVARIANT
     */
    public static final Uuid IID_IENUM_VARIANT = standIn(19);

    public static final Uuid IID_IOXID_RESOLVER = standIn(20);
    public static final Uuid IID_IREMOTE_ACTIVATION = standIn(21);
    public static final Uuid ACTIVATOR_IPID = standIn(22);
    /*
     * MTS입니다.
     */
    public static final Uuid IID_IOBJECT_CONTEXT = standIn(23);
    public static final Uuid IID_IGET_CONTEXT_PROPERTIES = standIn(24);
    public static final Uuid IID_IENUM_NAMES = standIn(25);
    public static final Uuid IID_ISECURITY_PROPERTY = standIn(26);
    public static final Uuid IID_IOBJECT_CONTROL = standIn(27);
    public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY = standIn(28);
    public static final Uuid IID_IMTS_EVENTS = standIn(29);
    public static final Uuid IID_IMTS_EVENT_INFO = standIn(30);
    public static final Uuid IID_IEVENT_MONIKER = standIn(31);
    public static final Uuid IID_IMTS_LOCATER = standIn(32);
    public static final Uuid IID_IPERSIST_PROPERTY_BAG = standIn(33);
    public static final Uuid IID_IPERSIST_STREAM_INIT = standIn(34);

    public static Hashtable uuidsToNames = new Hashtable();
    public static Vector iidsWeDontSupport = new Vector();

    static {
        uuidsToNames.put(IID_IDISPATCH, xorDecode(""));
        uuidsToNames.put(IID_IDISPATCH_EX, xorDecode(""));
        uuidsToNames.put(IID_IUNKNOWN, xorDecode(""));
        uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, xorDecode(""));
        uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, xorDecode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, xorDecode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT, xorDecode(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, xorDecode(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, xorDecode(""));
        uuidsToNames.put(IID_ITYPE_INFO, xorDecode(""));
        uuidsToNames.put(IID_VB_COLLECTION, xorDecode(""));
        uuidsToNames.put(IID_IENUM_VARIANT, xorDecode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT, xorDecode(""));
        uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, xorDecode(""));
        uuidsToNames.put(IID_IENUM_NAMES, xorDecode(""));
        uuidsToNames.put(IID_ISECURITY_PROPERTY, xorDecode(""));
        uuidsToNames.put(IID_IOBJECT_CONTROL, xorDecode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, xorDecode(""));
        uuidsToNames.put(IID_IMTS_EVENTS, xorDecode(""));
        uuidsToNames.put(IID_IMTS_EVENT_INFO, xorDecode(""));
        uuidsToNames.put(IID_IEVENT_MONIKER, xorDecode(""));
        uuidsToNames.put(IID_IMTS_LOCATER, xorDecode(""));
        uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, xorDecode(""));
        uuidsToNames.put(IID_IPERSIST_STREAM_INIT, xorDecode(""));
        iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
        iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
        iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
        iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
    }

    static String nameOf(String strUuid) {
        return nameOf(new Uuid(strUuid));
    }

    /**
     * What's the name of a UUID?
     *
     * @param uuid to name
     * @return the registered name of the UUID, or <code>uuid.toString()</code>
     * if none is registered.
     */
    static String nameOf(Uuid uuid) {
        Object name = uuidsToNames.get(uuid);
        return name == null ? uuid.toString() : name.toString();
    }

    /**
     * The stand-in for blank UUID number n: n in the last byte, every other byte zero.
     */
    static Uuid standIn(int n) {
        byte[] bytes = new byte[16];
        bytes[15] = (byte) n;
        try {
            return new Uuid(new PacketReader(true, new ByteArrayInputStream(bytes), null));
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    static boolean isUnsupported(Uuid iid) {
        return iidsWeDontSupport.contains(iid);
    }

    // Decodes a string stored with a rotating XOR key.
    private static String xorDecode(String value) {
        char c[] = value.toCharArray();
        int key = '_';
        int index = 0;
        for (int i = 0, l = c.length; i < l; i++) {
            switch (index++ % 5) {
                case 0:
                    key = '_';
                    break;
                case 1:
                    key = 'J';
                    break;
                case 2:
                    key = 'Q';
                    break;
                case 3:
                    key = '-';
                    break;
                default:
                    key = '&';
                    break;
            }
            c[i] ^= key;
        }
        return new String(c);
    }

}

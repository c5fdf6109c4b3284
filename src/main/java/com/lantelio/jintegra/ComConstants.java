package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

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
    public static final Uuid IID_IDISPATCH = new Uuid(xorDecode(""));
    public static final Uuid IID_IDISPATCH_EX = new Uuid(xorDecode(""));
    /**
     * An IID for the IUnknown interface.
     */
    public static final Uuid IID_IUNKNOWN = new Uuid(xorDecode(""));
    /**
     * Handler class id for errors.
     */
    public static final Uuid ERROR_HANDLER_CLSID = new Uuid(xorDecode(""));
    /**
     * Handler class id for records.
     */
    public static final Uuid RECORD_HANDLER_CLSID = new Uuid(xorDecode(""));
    /**
     * Second handler class id for records.
     */
    public static final Uuid RECORD_HANDLER_CLSID2 = new Uuid(xorDecode(""));

    /**
     * The null UUID.
     */
    public static final Uuid NULL_UUID = new Uuid(xorDecode(""));

    /**
     * Err UUIDs.
     */
    public static final Uuid ERR_UUID1 = new Uuid(xorDecode(""));

    public static final Uuid ERR_UUID2 = new Uuid(xorDecode(""));
    public static final Uuid ERR_UUID3 = new Uuid(xorDecode(""));

    public static final Uuid IID_IREM_UNKNOWN = new Uuid(xorDecode(""));
    public static final Uuid IID_ISUPPORT_ERROR_INFO = new Uuid(xorDecode(""));
    //IProvideClassInfo
    public static final Uuid IID_IPROVIDE_CLASS_INFO = new Uuid(xorDecode(""));
    /*
     * IConnectionPointContainer
     */
    public static final Uuid IID_ICONNECTION_POINT_CONTAINER = new Uuid(xorDecode(""));
    /*
     * IConnectionPoint
     */
    public static final Uuid IID_ICONNECTION_POINT = new Uuid(xorDecode(""));
    /*
     * IEnumConnections
     */
    public static final Uuid IID_IENUM_CONNECTIONS = new Uuid(xorDecode(""));

    /*
     * ITypeInfo
     */
    public static final Uuid IID_ITYPE_INFO = new Uuid(xorDecode(""));
    /*
     * ISomething
     */
    public static final Uuid IID_ISOMETHING = new Uuid(xorDecode(""));
    /*
     * _Collection
     */
    public static final Uuid IID_VB_COLLECTION = new Uuid(xorDecode(""));
    /*
     * IEnumVARIANT
     */
    public static final Uuid IID_IENUM_VARIANT = new Uuid(xorDecode(""));

    public static final Uuid IID_IOXID_RESOLVER = new Uuid(xorDecode(""));
    public static final Uuid IID_IREMOTE_ACTIVATION = new Uuid(xorDecode(""));
    public static final Uuid ACTIVATOR_IPID = new Uuid(xorDecode(""));
    /*
     * MTS입니다.
     */
    public static final Uuid IID_IOBJECT_CONTEXT = new Uuid(xorDecode(""));
    public static final Uuid IID_IGET_CONTEXT_PROPERTIES = new Uuid(xorDecode(""));
    public static final Uuid IID_IENUM_NAMES = new Uuid(xorDecode(""));
    public static final Uuid IID_ISECURITY_PROPERTY = new Uuid(xorDecode(""));
    public static final Uuid IID_IOBJECT_CONTROL = new Uuid(xorDecode(""));
    public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(xorDecode(""));
    public static final Uuid IID_IMTS_EVENTS = new Uuid(xorDecode(""));
    public static final Uuid IID_IMTS_EVENT_INFO = new Uuid(xorDecode(""));
    public static final Uuid IID_IEVENT_MONIKER = new Uuid(xorDecode(""));
    public static final Uuid IID_IMTS_LOCATER = new Uuid(xorDecode(""));
    public static final Uuid IID_IPERSIST_PROPERTY_BAG = new Uuid(xorDecode(""));
    public static final Uuid IID_IPERSIST_STREAM_INIT = new Uuid(xorDecode(""));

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

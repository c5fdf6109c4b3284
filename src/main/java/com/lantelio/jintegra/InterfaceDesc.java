package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * A COM interface as the runtime knows it: its IID, the Java interface for it,
 * the proxy class for its objects (typeInfo, when there is one), and its members
 * in vtable order. The proxies register theirs when they load.
 */
class InterfaceDesc {

    /** IID -> InterfaceDesc. */
    static Hashtable interfacesByIid = new Hashtable();

    static {
        // Registered here, because EnumerationWrapper is no proxy that registers itself when it
        // loads.
        interfacesByIid.put(ComConstants.IID_IENUM_VARIANT, EnumerationWrapper.interfaceDesc);
        // The read only forces _CollectionProxy's class initialization; the value is unused.
        Object collection = _CollectionProxy.targetClass; // loads _CollectionProxy, which registers its interface
        // plain IDispatch: the calls go to the object's members by name
        interfacesByIid.put(ComConstants.IID_IDISPATCH, new InterfaceDesc(ComConstants.IID_IDISPATCH, Dispatch.class, null, 4, null));
    }

    Uuid iid;
    Class javaClass;
    Object typeInfo;
    int typeKind;
    MemberDesc[] members;

    /** TKIND_INTERFACE: the members follow IUnknown's three; else IDispatch's seven. */
    static final int TKIND_INTERFACE = 3;

    InterfaceDesc(Uuid iid, Class javaClass, Object typeInfo, int typeKind, MemberDesc[] members) {
        this.iid = iid;
        this.javaClass = javaClass;
        this.typeInfo = typeInfo;
        this.typeKind = typeKind;
        this.members = members;
    }

    static InterfaceDesc forIid(Uuid iid) {
        return (InterfaceDesc) interfacesByIid.get(iid);
    }

    /**
     * Names the registered interface's IID after its Java interface, in the log.
     */
    static void registerIid(Uuid iid) {
        InterfaceDesc d = forIid(iid);
        if (d != null && d.javaClass != null) {
            // Only registered IIDs with a Java interface get a name; for others nothing changes.
            ComConstants.uuidsToNames.put(iid, d.javaClass.getName());
        }
    }

    static MemberDesc getMemberDesc(Uuid iid, int index) throws IOException {
        InterfaceDesc d = forIid(iid);
        if (d == null) {
            throw new AutomationException(0x80004002L, Messages.translate(Messages.INTERFACE_IS_NULL, iid));
        }
        return d.getMember(index);
    }

    /**
     * @return the member at that vtable index
     */
    MemberDesc getMember(int vtblIndex) {
        // For example, TKIND_INTERFACE index 3 and any other kind's index 7 both give members[0].
        // An index below that base or past the end throws ArrayIndexOutOfBoundsException.
        return members[vtblIndex - (typeKind == TKIND_INTERFACE ? 3 : 7)];
    }

    /**
     * @return an object for the reference: an instance of the interface's proxy
     *         class, if it has one, else a Dispatch
     */
    static Object createProxy(StdObjRef ref, Uuid iid) throws IOException {
        // A null or unregistered IID, or one whose typeInfo is not a class, gets a Dispatch.
        InterfaceDesc d = iid == null ? null : forIid(iid);
        if (d != null && d.typeInfo instanceof Class) {
            try {
                // The proxy class needs a public constructor taking one Object. Any failure comes
                // back as an IOException that holds only the cause's text.
                Constructor c = ((Class) d.typeInfo).getConstructor(new Class[] {Object.class});
                return c.newInstance(new Object[] {ref});
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        }
        return new Dispatch(ref);
    }
}

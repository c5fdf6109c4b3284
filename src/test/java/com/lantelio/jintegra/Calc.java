package com.lantelio.jintegra;

import java.util.Date;
import java.util.Vector;

/**
 * The object that TestServer exports, with members of each kind of argument.
 */
public class Calc implements Adder {

    /** Adder as a typed COM interface: its IID, and add after IDispatch's seven. */
    static final Uuid ADDER_IID = ComConstants.standIn(200);
    /** ShapeListener as an event interface, with its sink proxy. */
    static final Uuid SHAPE_EVENTS_IID = ComConstants.standIn(202);
    /** ShapeListener as a second event interface of the same source. */
    static final Uuid SHAPE_EVENTS2_IID = ComConstants.standIn(203);

    static {
        InterfaceDesc d = new InterfaceDesc(ADDER_IID, Adder.class, null, 4, new MemberDesc[] {
            new MemberDesc("add", new Class[] {Integer.TYPE, Integer.TYPE}, new Param[] {
                new Param("a", Variant.VT_I4, Param.IN, 0, null, null),
                new Param("b", Variant.VT_I4, Param.IN, 0, null, null),
                new Param("sum", Variant.VT_I4, Param.OUT | Param.RETVAL, 0, null, null)}),
            // a record (VT_USERDEFINED of TKIND_RECORD) passed by value
            new MemberDesc("addPair", new Class[] {Adder.Pair.class}, new Param[] {
                new Param("p", 29, Param.IN, 1, Adder.Pair.class, null),
                new Param("sum", Variant.VT_I4, Param.OUT | Param.RETVAL, 0, null, null)})});
        try {
            d.members[0].method = Adder.class.getMethod("add", new Class[] {Integer.TYPE, Integer.TYPE});
            d.members[1].method = Adder.class.getMethod("addPair", new Class[] {Adder.Pair.class});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
        InterfaceDesc.interfacesByIid.put(ADDER_IID, d);
        InterfaceDesc.interfacesByIid.put(SHAPE_EVENTS_IID,
                new InterfaceDesc(SHAPE_EVENTS_IID, ShapeListener.class, ShapeListenerProxy.class, 4, null));
        InterfaceDesc.interfacesByIid.put(SHAPE_EVENTS2_IID,
                new InterfaceDesc(SHAPE_EVENTS2_IID, ShapeListener.class, ShapeListenerProxy.class, 4, null));
    }

    private Vector listeners = new Vector();

    public void addShapeListener(ShapeListener l) {
        listeners.addElement(l);
    }

    public void removeShapeListener(ShapeListener l) {
        listeners.removeElement(l);
    }

    public void fire(String what, int size) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ShapeListener) listeners.elementAt(i)).shapeChanged(what, size);
        }
    }

    public int count = 1;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int add(int a, int b) {
        return a + b;
    }

    public int addPair(Adder.Pair p) {
        return p.a + p.b;
    }

    public double half(double d) {
        return d / 2;
    }

    public boolean not(boolean b) {
        return !b;
    }

    public String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }

    public Date nextDay(Date d) {
        return new Date(d.getTime() + 86400000L);
    }

    public int[] reverse(int[] a) {
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[a.length - 1 - i];
        }
        return r;
    }

    public Calc other() {
        Calc c = new Calc();
        c.count = 42;
        return c;
    }

    public int countOf(Object calc) {
        return ((Calc) calc).count;
    }

    /** The count of the object given, asked by name: across JVMs, a call back to it. */
    public Object countVia(Object other) throws java.io.IOException {
        return ((Dispatch) other).get("count");
    }

    /** Asks the object given for this one's count: across JVMs, a chain of three nested calls. */
    public Object countBack(Object other) throws java.io.IOException {
        return ((Dispatch) other).invoke("countVia", new Object[] {this});
    }

    public void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** Who makes the call: the caller's domain and user, as the server sees them. */
    public String caller() {
        com.lantelio.spi.CallerCredentials c = AuthInfo.getCallerCredentials();
        return c == null ? null : c.getCallerDomain() + c.getCallerUser();
    }

    /** The references COM clients hold on this object. */
    public long refCount() {
        return ((ExportedObject) ProxyRegistry.findProxy(this)).refCount;
    }

    /** When a client last pinged this object. */
    public long lastPinged() {
        return ((ExportedObject) ProxyRegistry.findProxy(this)).getLastUsedTime();
    }

    public java.util.Enumeration elements() {
        return items().elements();
    }

    public Vector items() {
        Vector v = new Vector();
        v.addElement("a");
        v.addElement(new Integer(2));
        return v;
    }
}

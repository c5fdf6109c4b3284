package com.lantelio.jintegra;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Java object as COM sees it: its IDispatch members (public methods,
 * JavaBeans properties and public fields, by name), its typed interfaces, and
 * its JavaBeans event sets as connection points.
 */
abstract class ObjectProxy {

    /** The exported object; calls go to the sink instead once one is set. */
    Object target;
    /**
     * Returned as both contexts, and passed to ReflectiveInvoker.
     */
    Object owner;
    /** When the reference kept for releaseDelay is to be dropped; -1 when it never is. */
    long countZeroTime;
    /** Event interface IID -> DispatchRegistry. */
    Hashtable connectionPoints = new Hashtable();

    /** How long an object keeps a reference of its own after its clients let go: none. */
    static long releaseDelay = 0;
    static long cleanupInterval = ComConstants.PONG_SLEEP_INTERVAL_MILLIS;

    private Object sink;
    private Hashtable intermediaries = new Hashtable(); // IID -> object that takes that interface's calls
    /**
     * Built on first use; setSink drops it.
     */
    private Vector names;                               // the IDispatch members' names, upper case, by DISPID

    /** The first DISPID of the members, as the java2com tool numbers methods. */
    static final int METHOD_ID_BASE = 0x60030000;
    /**
     * Answered before the name table is consulted.
     */
    static final int DISPID_NEWENUM = -4;
    static final long DISPATCH_METHOD = 1, DISPATCH_PROPERTYGET = 2, DISPATCH_PROPERTYPUT = 4, DISPATCH_PROPERTYPUTREF = 8;

    ObjectProxy(Object target, Object owner) {
        this.target = target;
        this.owner = owner;
    }

    Object getContext() {
        return owner;
    }

    Object getThreadContext() {
        return owner;
    }

    /**
     * Incoming calls go to the sink from now on (null: to the target again).
     */
    void setSink(Object sink) {
        this.sink = sink;
        // The names are rebuilt from the new callee's class, so DISPIDs handed out earlier may now
        // name other members.
        names = null;
    }

    private Object callee() {
        return sink != null ? sink : target;
    }

    abstract void releaseReference();

    /**
     * Drops the reference kept after the clients let go.
     */
    void expire() {
        releaseReference();
    }

    // ---- connection points: the event interface's listener and the target's event set

    /**
     * @return the name of the Java interface registered for the event IID, or null
     */
    static String interfaceNameFor(Uuid iid) {
        InterfaceDesc d = InterfaceDesc.forIid(iid);
        return d == null ? null : d.javaClass.getName();
    }

    /**
     * @return the proxy class registered for the listener interface of that name,
     *         which passes its events on to a COM sink, or null
     */
    Class findInterfaceClass(String name) {
        // The first match in the table's enumeration order wins.
        for (Enumeration e = InterfaceDesc.interfacesByIid.elements(); e.hasMoreElements();) {
            InterfaceDesc d = (InterfaceDesc) e.nextElement();
            if (d.javaClass.getName().equals(name) && d.typeInfo instanceof Class) {
                return (Class) d.typeInfo;
            }
        }
        return null;
    }

    /**
     * @return the listener type of the target's event sets that the proxy class implements, or null
     */
    Class adviseArgument(Class proxyClass) {
        if (proxyClass == null) {
            return null;
        }
        EventSetDescriptor[] sets = eventSets();
        for (int i = 0; i < sets.length; i++) {
            // The proxy class must implement the listener type; the first such set in BeanInfo
            // order wins.
            if (sets[i].getListenerType().isAssignableFrom(proxyClass)) {
                return sets[i].getListenerType();
            }
        }
        return null;
    }

    /**
     * @return the target's add-listener method for the listener type, else for
     *         the listener interface of that name, or null
     */
    Method findAdviseMethod(String name, Class listenerType) {
        EventSetDescriptor[] sets = eventSets();
        for (int i = 0; i < sets.length; i++) {
            Class type = sets[i].getListenerType();
            // The name is used only when listenerType is null.
            if (type == listenerType || listenerType == null && type.getName().equals(name)) {
                return sets[i].getAddListenerMethod();
            }
        }
        return null;
    }

    /**
     * @return the remove-listener method that goes with the add-listener method, or null
     */
    Method findUnadviseMethod(Method advise) {
        EventSetDescriptor[] sets = eventSets();
        for (int i = 0; i < sets.length; i++) {
            if (advise != null && advise.equals(sets[i].getAddListenerMethod())) {
                return sets[i].getRemoveListenerMethod();
            }
        }
        return null;
    }

    private EventSetDescriptor[] eventSets() {
        try {
            // Event sets come from the target's class, even when a sink is set.
            return Introspector.getBeanInfo(target.getClass()).getEventSetDescriptors();
        } catch (IntrospectionException e) {
            return new EventSetDescriptor[0];
        }
    }

    // ---- typed interfaces

    /**
     * Interfaces are registered by their proxies' classes when they load; nothing to load here.
     */
    void loadInterface(Uuid iid) {
    }

    /**
     * Calls on that interface go to the object given.
     */
    void addIntermediary(Uuid iid, Object impl) {
        intermediaries.put(iid, impl);
    }

    /**
     * Calls a member of a typed interface.
     */
    Object invokeMember(InterfaceDesc d, int index, Object[] params) throws AutomationException {
        MemberDesc m = d.getMember(index);
        // An intermediary for the IID takes precedence over both the sink and the target.
        Object impl = intermediaries.get(d.iid);
        if (impl == null) {
            impl = callee();
        }
        try {
            if (m.holderConstructor != null) {
                ReflectiveInvoker invoker = new ReflectiveInvoker(impl, owner);
                return invoker.invoke(m, params);
            }
            // With no method recorded, methodAt runs again on every call.
            Method method = m.method != null ? m.method : methodAt(d, index, impl.getClass());
            Object result = method.invoke(impl, params);
            // a collection's _NewEnum is its IEnumVARIANT
            return impl instanceof Collectionable && result instanceof Enumeration
                    ? new EnumerationWrapper((Enumeration) result) : result;
        } catch (InvocationTargetException e) {
            throw toAutomationException(e.getTargetException());
        } catch (Exception e) {
            throw toAutomationException(e);
        }
    }

    /**
     * The method for a member that names none: among the interface's methods
     * with as many parameters, the one at the member's place, by name.
     */
    private static Method methodAt(InterfaceDesc d, int index, Class implClass) throws NoSuchMethodException {
        // For example, with one-parameter members a and b before two-parameter c, b has place 1.
        // It gets the second of the interface's one-parameter methods in name order.
        int arity = d.getMember(index).paramTypes.length;
        int place = 0;
        for (int i = 0; i < d.members.length && d.members[i] != d.getMember(index); i++) {
            if (d.members[i].paramTypes.length == arity) {
                place++;
            }
        }
        Vector candidates = new Vector();
        Method[] methods = d.javaClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // Methods returning boolean are never candidates.
            if (methods[i].getParameterTypes().length == arity && !methods[i].getReturnType().equals(Boolean.TYPE)) {
                candidates.addElement(methods[i]);
            }
        }
        Method[] sorted = (Method[]) candidates.toArray(new Method[candidates.size()]);
        Arrays.sort(sorted, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((Method) a).getName().compareTo(((Method) b).getName());
            }
        });
        // A place beyond the candidates throws, and invokeMember turns that into E_FAIL.
        Method m = sorted[place];
        // The method is then found on the implementing class by name and parameter types.
        return implClass.getMethod(m.getName(), m.getParameterTypes());
    }

    // ---- IDispatch

    /**
     * @return the DISPID of the member of that (upper-case) name, or -1
     */
    synchronized int getIdOfName(String upperCaseName) {
        // Names are sorted, so DISPIDs follow alphabetical order and shift whenever a member is
        // added. For example, the third name gets 0x60030002.
        int i = names().indexOf(upperCaseName);
        return i < 0 ? -1 : METHOD_ID_BASE + i;
    }

    private synchronized Vector names() {
        if (names == null) {
            Vector v = new Vector();
            Class c = callee().getClass();
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                // Methods, properties and fields share one list. Names differing only in case get
                // one DISPID.
                addName(v, methods[i].getName());
            }
            PropertyDescriptor[] properties = properties(c);
            for (int i = 0; i < properties.length; i++) {
                addName(v, properties[i].getName());
            }
            Field[] fields = c.getFields();
            for (int i = 0; i < fields.length; i++) {
                addName(v, fields[i].getName());
            }
            java.util.Collections.sort(v);
            names = v;
        }
        return names;
    }

    private static void addName(Vector v, String name) {
        String upper = name.toUpperCase();
        if (!v.contains(upper)) {
            v.addElement(upper);
        }
    }

    private static PropertyDescriptor[] properties(Class c) {
        try {
            return Introspector.getBeanInfo(c).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Calls the member with that DISPID: a method, a property read or write, a
     * public field, or the enumerator of a collection.
     */
    Variant performIDispatchInvoke(int dispid, long flags, Variant[] args) throws AutomationException {
        Object callee = callee();
        try {
            if (dispid == DISPID_NEWENUM) {
                Variant v = _CollectionProxy.wrapEnumeration(callee);
                if (v == null) {
                    throw new AutomationException(0x80020003L);
                }
                return v;
            }
            int index = dispid - METHOD_ID_BASE;
            // A DISPID outside the table fails with the same code as an unknown name.
            if (index < 0 || index >= names().size()) {
                throw new AutomationException(0x80020003L);
            }
            String name = (String) names().elementAt(index);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = args[i] == null ? null : args[i].getVARIANT();
            }
            Class c = callee.getClass();
            Object result;
            // A method call prefers a method. Otherwise a put goes to the property, then the
            // field. Anything else reads the property, then the field, then tries a method.
            Method method = (flags & DISPATCH_METHOD) != 0 ? findMethod(c, name, values) : null;
            PropertyDescriptor property = findProperty(c, name);
            Field field = findField(c, name);
            if (method != null) {
                result = method.invoke(callee, convert(values, method.getParameterTypes()));
            } else if ((flags & (DISPATCH_PROPERTYPUT | DISPATCH_PROPERTYPUTREF)) != 0 && values.length >= 1) {
                // The value put is the last argument, and any others are ignored.
                Object value = values[values.length - 1];
                if (property != null && property.getWriteMethod() != null) {
                    Method write = property.getWriteMethod();
                    write.invoke(callee, convert(new Object[] {value}, write.getParameterTypes()));
                } else if (field != null) {
                    field.set(callee, convert(new Object[] {value}, new Class[] {field.getType()})[0]);
                } else {
                    throw new AutomationException(0x80020003L);
                }
                // A put returns null.
                return null;
            } else if (property != null && property.getReadMethod() != null) {
                result = property.getReadMethod().invoke(callee, new Object[0]);
            } else if (field != null) {
                result = field.get(callee);
            } else if ((method = findMethod(c, name, values)) != null) {
                result = method.invoke(callee, convert(values, method.getParameterTypes()));
            } else {
                throw new AutomationException(0x80020003L);
            }
            return new Variant(name, Variant.vtOf(result), result);
        } catch (AutomationException e) {
            // Rethrown as it is, so its code isn't replaced by E_FAIL.
            throw e;
        } catch (InvocationTargetException e) {
            throw toAutomationException(e.getTargetException());
        } catch (Exception e) {
            throw toAutomationException(e);
        }
    }

    /**
     * A Java exception as a COM error: its own code if it is one, else E_FAIL,
     * with the exception's class as the source and its message as the description.
     */
    static AutomationException toAutomationException(Throwable t) {
        if (t instanceof AutomationException) {
            return (AutomationException) t;
        }
        // A null message falls back to the exception's toString.
        return new AutomationException(0x80004005L, t.getMessage() == null ? t.toString() : t.getMessage(),
                t.getClass().getName());
    }

    private static Method findMethod(Class c, String name, Object[] values) {
        Method[] methods = c.getMethods();
        Method first = null;
        for (int i = 0; i < methods.length; i++) {
            // The name matches ignoring case, with the same arity. The first method accepting the
            // converted values wins. Otherwise the first match by name and arity is used, and its
            // invoke then fails as E_FAIL.
            if (methods[i].getName().equalsIgnoreCase(name) && methods[i].getParameterTypes().length == values.length) {
                if (accepts(methods[i].getParameterTypes(), values)) {
                    return methods[i];
                }
                first = first == null ? methods[i] : first;
            }
        }
        return first;
    }

    /**
     * Whether each parameter type takes its value, as convert gives it.
     */
    private static boolean accepts(Class[] types, Object[] values) {
        try {
            for (int i = 0; i < types.length; i++) {
                // Array.set applies the same unboxing and widening checks that invoke would.
                Array.set(Array.newInstance(types[i], 1), 0, convert(values[i], types[i]));
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static PropertyDescriptor findProperty(Class c, String name) {
        PropertyDescriptor[] properties = properties(c);
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().equalsIgnoreCase(name)) {
                return properties[i];
            }
        }
        return null;
    }

    private static Field findField(Class c, String name) {
        Field[] fields = c.getFields();
        for (int i = 0; i < fields.length; i++) {
            // Static fields are never matched.
            if (fields[i].getName().equalsIgnoreCase(name) && !Modifier.isStatic(fields[i].getModifiers())) {
                return fields[i];
            }
        }
        return null;
    }

    /**
     * The values as the parameter types take them: numbers widened or narrowed,
     * arrays of the component type.
     */
    static Object[] convert(Object[] values, Class[] types) {
        Object[] converted = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = convert(values[i], types[i]);
        }
        return converted;
    }

    static Object convert(Object value, Class type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Narrowing truncates: 300 as a byte gives 44.
            if (type == Integer.TYPE || type == Integer.class) return new Integer(n.intValue());
            if (type == Long.TYPE || type == Long.class) return new Long(n.longValue());
            if (type == Short.TYPE || type == Short.class) return new Short(n.shortValue());
            if (type == Byte.TYPE || type == Byte.class) return new Byte(n.byteValue());
            if (type == Double.TYPE || type == Double.class) return new Double(n.doubleValue());
            if (type == Float.TYPE || type == Float.class) return new Float(n.floatValue());
        }
        // An array is coerced only when it is not already of the parameter's type.
        if (type.isArray() && value.getClass().isArray() && !type.isInstance(value)) {
            return Variant.coerceArray(value, type.getComponentType());
        }
        // Other values pass unchanged, so a mismatch only shows at invoke.
        return value;
    }
}

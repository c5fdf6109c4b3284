package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A COM VARIANT: a VARTYPE and a Java value, written and read as a wireVARIANT
 * (MS-OAUT 2.2.29.1). Arrays (VT_ARRAY) are written as their bounds and their
 * elements, each a wireVARIANT of the element type.
 */
public class Variant {

    /**
     * VT_ARRAY and VT_BYREF are flag bits added to a base type, e.g. VT_ARRAY | VT_I4 = 0x2003.
     */
    static final int VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6,
            VT_DATE = 7, VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11, VT_VARIANT = 12,
            VT_UNKNOWN = 13, VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20,
            VT_UI8 = 21, VT_INT = 22, VT_UINT = 23, VT_HRESULT = 25, VT_ARRAY = 0x2000, VT_BYREF = 0x4000;

    String name;
    int vt;
    long returnValue;
    private Object value;

    public Variant(String name) {
        this.name = name;
    }

    /**
     * A Variant given as the value stands for itself; VT_VARIANT takes the value's own type.
     */
    public Variant(String name, int vt, Object value) {
        this.name = name;
        // A wrapped Variant's value is taken over rather than nested; an explicit type other than
        // VT_VARIANT still wins over the wrapped one.
        if (value instanceof Variant) {
            Variant v = (Variant) value;
            this.vt = vt == VT_VARIANT ? v.vt : vt;
            this.value = v.value;
            this.returnValue = v.returnValue;
        } else {
            this.vt = vt == VT_VARIANT ? vtOf(value) : vt;
            this.value = value;
        }
    }

    public Variant(String name, int vt, long value) {
        this.name = name;
        this.vt = vt;
        this.returnValue = value;
        // The number is kept both as returnValue and as a boxed Long.
        this.value = new Long(value);
    }

    public int getVT() {
        return vt;
    }

    /**
     * @return the value as Java holds it
     */
    public Object getVARIANT() {
        return value;
    }

    public String toString() {
        return name + vt + value;
    }

    /**
     * The VARTYPE for a Java value: a number, boolean, string, date or decimal
     * as itself, an array as a SAFEARRAY, null as VT_NULL, any other object as
     * an IDispatch.
     */
    static int vtOf(Object value) {
        if (value == null) {
            return VT_NULL;
        }
        if (value instanceof Variant) {
            return ((Variant) value).vt;
        }
        return vtOfClass(value.getClass());
    }

    static int vtOfClass(Class c) {
        if (c.isArray()) {
            // An int[] maps to 0x2003; an array of arrays such as int[][] maps to VT_ARRAY |
            // VT_VARIANT, 0x200C.
            return VT_ARRAY | (c.getComponentType().isArray() ? VT_VARIANT : vtOfClass(c.getComponentType()));
        }
        // Classes match exactly, so a subclass of a listed class, such as one of Date, is
        // marshalled as VT_DISPATCH.
        Class[] classes = {Integer.TYPE, Integer.class, Short.TYPE, Short.class, Long.TYPE, Long.class,
            Byte.TYPE, Byte.class, Float.TYPE, Float.class, Double.TYPE, Double.class, Boolean.TYPE,
            Boolean.class, Character.TYPE, Character.class, String.class, Date.class, BigDecimal.class,
            Object.class};
        // Parallel to classes above; both arrays must keep the same length and order.
        int[] vts = {VT_I4, VT_I4, VT_I2, VT_I2, VT_I8, VT_I8, VT_UI1, VT_UI1, VT_R4, VT_R4, VT_R8, VT_R8,
            VT_BOOL, VT_BOOL, VT_UI2, VT_UI2, VT_BSTR, VT_DATE, VT_DECIMAL, VT_VARIANT};
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == c) {
                return vts[i];
            }
        }
        return VT_DISPATCH;
    }

    /**
     * The Java class of an element of that VARTYPE.
     */
    static Class classOf(int vt) {
        switch (vt) {
            case VT_I2: return Short.TYPE;
            case VT_I4: case VT_INT: return Integer.TYPE;
            case VT_R4: return Float.TYPE;
            case VT_R8: return Double.TYPE;
            // Unsigned 32-bit types map to long so their full range fits.
            case VT_CY: case VT_I8: case VT_UI8: case VT_UI4: case VT_UINT: return Long.TYPE;
            case VT_DATE: return Date.class;
            case VT_BSTR: return String.class;
            case VT_BOOL: return Boolean.TYPE;
            case VT_DECIMAL: return BigDecimal.class;
            // VT_UI1 values above 127 appear as negative Java bytes.
            case VT_I1: case VT_UI1: return Byte.TYPE;
            case VT_UI2: return Character.TYPE;
            default: return Object.class;
        }
    }

    static void writeNull(PacketWriter w) throws IOException {
        new Variant(null, VT_EMPTY, null).write(w);
    }

    /**
     * The header is two 32-bit words, the VARTYPE, three reserved shorts, then the VARTYPE again
     * as the 32-bit union switch; read skips all but the first VARTYPE.
     */
    void write(PacketWriter w) throws IOException {
        w.writeUint32(0, null, name);
        w.writeUint32(0, null, null);
        w.writeShort(vt, null, name);
        w.writeShort(0, null, null);
        w.writeShort(0, null, null);
        w.writeShort(0, null, null);
        w.writeUint32(vt, null, null);
        if ((vt & VT_ARRAY) != 0) {
            write(w, name);
        } else if ((vt & VT_BYREF) != 0) {
            // The referent id, then at an 8-byte boundary the pointee as a full VARIANT of the
            // value's own type.
            w.writeUint32(w.nextReferentId(), null, null);
            w.align(8);
            new Variant(name, vtOf(value), value).write(w);
        } else {
            writeValue(w, vt, value);
        }
    }

    void writeVariant(PacketWriter w) throws IOException {
        write(w);
    }

    /**
     * Writes the array: its pointer, then its body.
     */
    void write(PacketWriter w, String name) throws IOException {
        // A null array is a null pointer with no body, which read turns back into null.
        w.writeUint32(value == null ? 0 : w.nextReferentId(), null, name);
        if (value != null) {
            writeEmbedded(w, name);
        }
    }

    /**
     * Writes the array's body: its element type and bounds, then its elements.
     */
    void writeEmbedded(PacketWriter w, String name) throws IOException {
        // Strips the flags, e.g. 0x2003 gives element type 3.
        int elementVt = vt & ~(VT_ARRAY | VT_BYREF);
        int count = Array.getLength(value);
        // The header's field order must match what readArray reads back; only one dimension is
        // ever written.
        w.writeUint32(1, null, name);
        w.writeShort(1, null, null);
        w.writeShort(0, null, null);
        w.writeUint32(elementVt, null, null);
        w.writeUint32(count, null, null);
        w.writeUint32(0, null, null);
        for (int i = 0; i < count; i++) {
            Object element = Array.get(value, i);
            // Each element starts on an 8-byte boundary, as readArray expects.
            w.align(8);
            // Elements of a VARIANT array each carry their own type; all others share the array's
            // element type.
            new Variant(name, elementVt == VT_VARIANT ? vtOf(element) : elementVt, element).write(w);
        }
    }

    private static void writeValue(PacketWriter w, int vt, Object value) throws IOException {
        // A Character is written as its code, e.g. 'A' as 65; any other non-number counts as 0 for
        // the numeric cases.
        Number n = value instanceof Number ? (Number) value : value instanceof Character
                ? new Integer(((Character) value).charValue()) : new Integer(0);
        switch (vt) {
            case VT_EMPTY: case VT_NULL:
                return;
            case VT_I2: case VT_UI2:
                // Narrowed to 16 bits, so Integer 70000 goes out as 4464.
                w.writeShort(n.shortValue(), null, null);
                return;
            case VT_I4: case VT_INT: case VT_UI4: case VT_UINT: case VT_ERROR: case VT_HRESULT:
                w.writeUint32(n.longValue(), null, null);
                return;
            case VT_R4:
                w.writeFloat(n.floatValue(), null, null);
                return;
            case VT_R8:
                w.writeDouble(n.doubleValue(), null, null);
                return;
            case VT_DATE:
                w.writeDate((Date) value, null);
                return;
            case VT_CY: case VT_I8: case VT_UI8:
                w.writeAlignedUint64(n.longValue(), null, null);
                return;
            case VT_BOOL:
                // A true VARIANT_BOOL is -1; anything but Boolean.TRUE goes out as false.
                w.writeShort(Boolean.TRUE.equals(value) ? -1 : 0, null, null);
                return;
            case VT_I1: case VT_UI1:
                w.writeByte(n.byteValue(), null, null);
                return;
            case VT_DECIMAL:
                w.writeDecimal((BigDecimal) value, null);
                return;
            case VT_BSTR:
                // A null string is a null pointer with no body; readValue gives null back.
                w.writeUint32(value == null ? 0 : w.nextReferentId(), null, null);
                if (value != null) {
                    w.writeWideStringCounted((String) value, null);
                }
                return;
            case VT_DISPATCH: case VT_UNKNOWN:
                Uuid iid = vt == VT_DISPATCH ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN;
                // Any object is sent as an interface reference of this JVM; null becomes a null
                // pointer.
                StdObjRef ref = value == null ? null : ProxyRegistry.marshal(value, iid, null);
                w.writeUint32(ref == null ? 0 : w.nextReferentId(), null, null);
                if (ref != null) {
                    ref.writeTo(w, iid, false);
                }
                return;
            default:
                throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, null, Integer.toString(vt)));
        }
    }

    void read(PacketReader r) throws IOException {
        r.readUint32(null, name);
        r.readUint32(null, null);
        vt = r.readUnsignedShort(null, name);
        r.readUnsignedShort(null, null);
        r.readUnsignedShort(null, null);
        r.readUnsignedShort(null, null);
        r.readUint32(null, null);
        if ((vt & VT_ARRAY) != 0) {
            // A zero pointer gives a null array.
            value = r.readUint32(null, null) == 0 ? null : readArray(r, vt);
        } else if ((vt & VT_BYREF) != 0) {
            r.readUint32(null, null);
            r.alignTo(8);
            Variant inner = new Variant(name);
            inner.read(r);
            // Only the pointee's value is kept; vt keeps the VT_BYREF bit.
            value = inner.value;
        } else {
            value = readValue(r, vt);
            // Only the unsigned 32-bit, error, HRESULT, currency and 64-bit types come back as
            // Long, so only these set returnValue.
            if (value instanceof Long) {
                returnValue = ((Long) value).longValue();
            }
        }
    }

    void readVariant(PacketReader r) throws IOException {
        read(r);
    }

    /**
     * Reads an array's body (past its pointer) into a Java array of its element type.
     */
    Object readArray(PacketReader r, int vt) throws IOException {
        r.readUint32(null, name);
        r.readUnsignedShort(null, null);
        r.readUnsignedShort(null, null);
        int elementVt = (int) r.readUint32(null, null);
        int count = (int) r.readUint32(null, null);
        r.readUint32(null, null);
        // The element class comes from classOf, so a VT_VARIANT array is read as an Object[].
        Object array = Array.newInstance(classOf(elementVt), count);
        for (int i = 0; i < count; i++) {
            r.alignTo(8);
            Variant element = new Variant(name);
            element.read(r);
            // Each element is converted to the array's component type, e.g. an Integer into an
            // int[].
            Array.set(array, i, ObjectProxy.convert(element.value, classOf(elementVt)));
        }
        return array;
    }

    private Object readValue(PacketReader r, int vt) throws IOException {
        switch (vt) {
            case VT_EMPTY: case VT_NULL:
                return null;
            case VT_I2:
                return new Short(r.readShort(null, name));
            case VT_UI2:
                return new Character((char) r.readUnsignedShort(null, name));
            case VT_I4: case VT_INT:
                return new Integer(r.readInt(null, name));
            case VT_UI4: case VT_UINT: case VT_ERROR: case VT_HRESULT:
                return new Long(r.readUint32(null, name));
            case VT_R4:
                return new Float(r.readLoggedFloat(null, name));
            case VT_R8:
                return new Double(r.readLoggedDouble(null, name));
            case VT_DATE:
                return r.readDate(name);
            case VT_CY: case VT_I8: case VT_UI8:
                return new Long(r.readAlignedLong(null, name));
            case VT_BOOL:
                // Any non-zero value reads as true.
                return Boolean.valueOf(r.readShort(null, name) != 0);
            case VT_I1: case VT_UI1:
                return new Byte((byte) r.readByte(null, name));
            case VT_DECIMAL:
                return r.readDecimal(name);
            case VT_BSTR:
                return r.readUint32(null, name) == 0 ? null : r.readCountedWideString(name);
            case VT_DISPATCH: case VT_UNKNOWN:
                if (r.readUint32(null, name) == 0) {
                    return null;
                }
                StdObjRef ref = new StdObjRef(false, r);
                // A reference to an object this JVM exports comes back as that Java object, not as
                // a proxy.
                Object local = ProxyRegistry.resolveObject(ref);
                return local != null ? local : InterfaceDesc.createProxy(ref, ref.iid);
            default:
                throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
        }
    }

    /**
     * @return the array as an array of the component type given
     */
    static Object coerceArray(Object array, Class componentType) {
        Object result = Array.newInstance(componentType, Array.getLength(array));
        for (int i = 0; i < Array.getLength(array); i++) {
            Array.set(result, i, ObjectProxy.convert(Array.get(array, i), componentType));
        }
        return result;
    }
}

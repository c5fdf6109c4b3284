package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * A parameter of a COM member (or a field of a structure): its VARTYPE and
 * direction, and for user-defined types the class and IID it refers to.
 */
class Param {
    /**
     * Bit flags, combined in flags.
     */
    static final int IN = 2, OUT = 4, OPTIONAL = 8, RETVAL = 16;
    static final int VT_VOID = 24, VT_ARRAY = 0x2000;

    String name;
    int vt;
    int flags;
    int[] fixedArrayDimensions;
    /**
     * -1 when no parameter holds the array's size.
     */
    int arraySizeParamIndex = -1;
    Field field;
    Class assocClass;
    Uuid assocUuid;
    /** The TYPEKIND of a user-defined type: 1 record, 3 interface, 4 dispatch, 5 coclass. */
    int assocKind;

    Param(String name, int vt, int flags, int assocKind, Class assocClass, Uuid assocUuid) {
        this.name = name;
        this.vt = vt;
        this.flags = flags;
        this.assocKind = assocKind;
        this.assocClass = assocClass;
        this.assocUuid = assocUuid;
    }

    boolean isIn() {
        return (flags & IN) != 0;
    }

    boolean isOut() {
        return (flags & OUT) != 0;
    }

    boolean isRetval() {
        return (flags & RETVAL) != 0;
    }

    /**
     * A parameter of type VT_VOID is skipped.
     */
    boolean isIgnored() {
        return vt == VT_VOID;
    }

    boolean isArray() {
        // Either a VT_ARRAY-flagged VARTYPE or a fixed-size array counts as an array.
        return (vt & VT_ARRAY) != 0 || fixedArrayDimensions != null;
    }

    /**
     * @return an instance of the parameter's class for the reference
     */
    Object wrap(StdObjRef ref) throws java.io.IOException {
        try {
            // assocClass needs a public constructor taking one Object; any reflection failure
            // becomes an IOException.
            return assocClass.getConstructor(new Class[] {Object.class}).newInstance(new Object[] {ref});
        } catch (Exception e) {
            throw new java.io.IOException(e.toString());
        }
    }

    public String toString() {
        return name;
    }
}

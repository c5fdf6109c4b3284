package com.lantelio.jintegra;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * A Java class marshalled as a COM structure: its public fields, in order.
 */
class StructDesc {

    /**
     * One descriptor per class, built once; access goes through the synchronized forClass.
     */
    private static Hashtable byClass = new Hashtable();

    Param[] fields;
    Class targetClass;

    private StructDesc(Class c) {
        targetClass = c;
        // Public fields only, inherited ones included; static fields are left out.
        Field[] all = c.getFields();
        java.util.Vector kept = new java.util.Vector();
        for (int i = 0; i < all.length; i++) {
            if (!Modifier.isStatic(all[i].getModifiers())) {
                // Each field becomes an in parameter of count 1, typed by its Java type.
                Param p = new Param(all[i].getName(), Variant.vtOfClass(all[i].getType()), Param.IN, 1,
                        all[i].getType(), null);
                p.field = all[i];
                kept.addElement(p);
            }
        }
        fields = (Param[]) kept.toArray(new Param[kept.size()]);
    }

    static synchronized StructDesc forClass(Class c) {
        StructDesc d = (StructDesc) byClass.get(c);
        if (d == null) {
            byClass.put(c, d = new StructDesc(c));
        }
        return d;
    }

    /**
     * @return the largest alignment of the fields
     */
    int alignment() {
        // Starts at 1, so a class with no fields aligns to 1.
        int a = 1;
        for (int i = 0; i < fields.length; i++) {
            a = Math.max(a, Marshaller.alignmentOf(fields[i]));
        }
        return a;
    }

    static int alignmentOf(Class c) {
        return forClass(c).alignment();
    }

    public String toString() {
        return targetClass.getName();
    }
}

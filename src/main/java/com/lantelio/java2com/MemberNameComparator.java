/*
 * Orders reflective Member objects (methods, fields, constructors) by simple name only, so
 * overloads that share a name compare as equal.
 */
package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

class MemberNameComparator implements Comparator {
    private final ClassNode owner;
    MemberNameComparator(ClassNode owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
		Member m1 = (Member)o1;
		Member m2 = (Member)o2;
		return m1.getName().compareTo(m2.getName());
    }
}

package com.lantelio.jintegra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * A member of a COM interface: its name, its parameters (the last one being its
 * result), and the Java method that implements it.
 */
class MemberDesc {
    String name;
    Class[] paramTypes;
    Param[] params;
    /**
     * When null, ObjectProxy picks a method by arity and by its place in the interface.
     */
    Method method;
    Member member;
    /** For members called through a holder object (ReflectiveInvoker). */
    Constructor holderConstructor;
    Method holderInitializer;

    /**
     * paramTypes are the Java method's types, and params the COM parameters. params has one more
     * entry, the result.
     */
    MemberDesc(String name, Class[] paramTypes, Param[] params) {
        this.name = name;
        this.paramTypes = paramTypes;
        this.params = params;
    }

    public String toString() {
        return name;
    }
}

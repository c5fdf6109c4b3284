/*
 * Reaches the current thread's context class loader through Thread methods that are looked up by
 * reflection rather than called directly. The static initializer resolves a getter and a setter
 * once. Each public method checks that its Method was found, and does nothing or returns null when
 * it was not or when the call fails. isContextLoaderAvailable reports whether both lookups
 * succeeded, so callers can test it before relying on the setter.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContextClassLoaderAccess {
    /**
     * Stays null when the lookup in the static initializer failed, and getContextClassLoader then
     * returns null.
     */
    private static Method getContextLoaderMethod;
    private static Method setContextLoaderMethod;
    /**
     * Cached Class references, filled on first use by the conditional expressions in the static
     * initializer.
     */
    static Class threadClass;
    static Class classLoaderClass;

    static {
        // Any exception here is swallowed. If the first lookup throws, the second is never tried,
        // so both Method fields stay null.
        try {
            getContextLoaderMethod = (threadClass == null
                ? (threadClass = Thread.class) : threadClass).getMethod(
                decodeString(""));
            // The setter takes a single ClassLoader argument, so getMethod needs a one-element
            // array of parameter types.
            Class parameters[] = new Class[1];
            parameters[0] = classLoaderClass == null
                ? (classLoaderClass = ClassLoader.class) : classLoaderClass;
            setContextLoaderMethod = (threadClass == null
                ? (threadClass = Thread.class) : threadClass).getMethod(
                decodeString(""),
                parameters);
        }
        catch (Exception ex) { }
    }

    public static void setContextClassLoader(ClassLoader loader) {
        if (setContextLoaderMethod == null) {
            return;
        }
        try {
            Thread t = Thread.currentThread();
            setContextLoaderMethod.invoke(t, loader);
        }
        catch (IllegalAccessException e) { }
        catch (InvocationTargetException e) { }
    }

    public static ClassLoader getContextClassLoader() {
        if (getContextLoaderMethod == null) {
            return null;
        }
        try {
            Thread t = Thread.currentThread();
            ClassLoader cl = (ClassLoader)getContextLoaderMethod.invoke(t);
            return cl;
        }
        catch (IllegalAccessException e) {
            return null;
        }
        catch (InvocationTargetException e) {
            return null;
        }
    }

    public static boolean isContextLoaderAvailable() {
        return (getContextLoaderMethod != null && setContextLoaderMethod != null);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, keeping its message, so callers need not
            // declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the XOR scrambling applied to string literals.
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0, length = cs.length; i < length; ++i) {
            cs[i] = (char) (cs[i] ^ (char) ((i%5)!=0?((i%5)!=1?((i%5)!=2?((i%5)!=3?54:69)
                :115)
                :83)
                :20));
        }
        return new String(cs);
    }
}

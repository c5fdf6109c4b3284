/*
 * Wraps each exported object reference in a Dispatch built reflectively, passes it to the target's
 * export method, and stores it under a numeric id. removeDispatch reverses this through the
 * release method. collectRefs pages through the stored ids for a caller key and keeps one
 * Hashtable key enumeration per key across calls, until removeEnumeration discards it. Each
 * instance has its own tables, but nextId and dispatchClass are static and shared by every
 * instance.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the Dispatch objects created for exported object references,
 * keyed by id, and hands their references out in batches per caller key.
 */
final class DispatchRegistry
{
    Object target;
    Method exportMethod;
    Method releaseMethod;
    Object context;
    Uuid iid;
    Constructor dispatchCtor;
    Hashtable dispatchById = new Hashtable();
    Hashtable enumerationsByKey = new Hashtable(); // Enumeration by caller key
    /**
     * Static, so ids are unique across all registries in the process; the first one issued is 1.
     */
    static long nextId = 1;
    /**
     * Static and set to Object.class by the first constructor call that finds it null; it is the
     * parameter type of the Dispatch constructor that is looked up.
     */
    static Class dispatchClass;
    
    Object getContext()
    {
        return context;
    }

    Uuid getIid()
    {
        return iid;
    }

    DispatchRegistry(Object target,
                        Method exportMethod,
                        Method releaseMethod,
                        Class dispatchClass,
                        Object context,
                        Uuid iid) throws NoSuchMethodException
    {
        this.target = target;
        this.exportMethod = exportMethod;
        this.releaseMethod = releaseMethod;
        this.context = context;
        this.iid = iid;
        if (DispatchRegistry.dispatchClass==null)
          DispatchRegistry.dispatchClass = Object.class;
          
        // The unqualified dispatchClass here is the constructor parameter, so this looks up that
        // class's public one-argument constructor whose parameter type is the static field (Object
        // by default); if there is none, NoSuchMethodException is thrown.
        dispatchCtor = dispatchClass.getConstructor(DispatchRegistry.dispatchClass);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers need not declare it.
     */
    static Class loadClass(String className)
    {
      Class c;
      try
      {
        c = Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      return c;
    }

    DispatchRegistry(Object target,
                        Method exportMethod,
                        Method releaseMethod,
                        String dispatchName,
                        Object context,
                        Uuid iid) throws ClassNotFoundException, NoSuchMethodException
    {
        // Builds the Dispatch class name by appending a fixed suffix to dispatchName; an unknown
        // name fails here with ClassNotFoundException.
        this(target,
             exportMethod,
             releaseMethod,
             Class.forName(dispatchName + decodeString("")),
             context,
             iid);
    }

    /**
     * An IOException from queryInterface is ignored, so the export goes on with whatever reference
     * the Dispatch holds. The id is taken only after the export method returns, so a failing
     * invoke uses no id and stores nothing.
     */
    long exportObject(StdObjRef sor) throws
        InstantiationException,
        IllegalAccessException,
        InvocationTargetException
    {
        Object[] args = {sor};
        Dispatch dispatch = (Dispatch)dispatchCtor.newInstance(args);

        try
        {
            dispatch.queryInterface();
            // This is an identity comparison: release happens only when the Dispatch holds a
            // different object, not merely an equal one.
            if (dispatch.getObjRef() != sor)
            {
                // The Dispatch holds a different reference, so the one
                // passed in is released.
                Cleaner.release(sor);
            }
        }
        catch (java.io.IOException e)
        {
            // ignored
        }

        // The same argument array is reused, so the export method receives the Dispatch instead of
        // the raw reference.
        args[0] = dispatch;
        Log.log(3, decodeString("") + exportMethod);
        exportMethod.invoke(target, args);
        long id = nextId++;
        dispatchById.put(new Long(id), dispatch);
        Log.debug(decodeString("") + id +
            decodeString("") + dispatchById);
        return id;
    }

    /**
     * An unknown id gives null from the table, and that null is still passed to releaseMethod and
     * to Cleaner.release.
     */
    Dispatch removeDispatch(long id) throws
        IllegalAccessException,
        InvocationTargetException
    {
        Dispatch dsp = (Dispatch)dispatchById.remove(new Long(id));
        Log.debug(decodeString("") +
            id + decodeString("") + dispatchById);
        Object[] args = {dsp};
        releaseMethod.invoke(target, args);
        Cleaner.release(dsp);
        return dsp;
    }

    /**
     * Fills ids and sors from index 0 and returns how many were filled; sors must be at least as
     * long as ids. For example, with 5 stored dispatches and arrays of length 2, repeated calls
     * with one key return 2, 2, 1 and then 0. The exhausted enumeration stays stored, so later
     * calls with that key keep returning 0 until removeEnumeration is called.
     */
    int collectRefs(Object key,
                    long[] ids,
                    StdObjRef[] sors) throws IOException
    {
        Enumeration enumeration =
            (Enumeration)enumerationsByKey.get(key);
        Log.log(3, decodeString("") +
            key + decodeString("") + enumeration);
        dispatchById.size();

        // The first call for a key starts an enumeration over the ids present at that moment, and
        // later calls with the same key continue from where it stopped.
        if (enumeration == null)
        {
            enumeration = dispatchById.keys();
            enumerationsByKey.put(key, enumeration);
        }

        int i;
        for (i = 0; i < ids.length; i++)
        {
            if (!enumeration.hasMoreElements())
            {
                Log.log(3, decodeString("") +
                    key + decodeString("") +
                    i + decodeString(""));
                return i;
            }
            Long id = (Long)enumeration.nextElement();
            ids[i] = id.longValue();
            Dispatch dsp = (Dispatch)dispatchById.get(id);
            sors[i] = dsp.getObjRef();
        }

        Log.log(3, decodeString("") +
            key + decodeString("") +
            ids.length + decodeString(""));
        return ids.length;
    }

    /**
     * Discarding the enumeration lets the next collectRefs call with this key start again from the
     * first id.
     */
    void removeEnumeration(Object key)
    {
        Log.log(3, decodeString("") +
            key + decodeString(""));
        enumerationsByKey.remove(key);
    }

    /**
     * Uses the same position-modulo-5 XOR scheme as in ConnectionCounter, but with this class's
     * own five values.
     */
    private static String decodeString(String encoded)
    {
        char[] s = encoded.toCharArray();

        for (int i = 0; i < s.length; i++) {
            int p;
            switch (i % 5)
            {
                case 0:
                    p = 64;
                    break;
                case 1:
                    p = 98;
                    break;
                case 2:
                    p = 53;
                    break;
                case 3:
                    p = 83;
                    break;
                default:
                    p = 43;
                    break;
            }
            s[i] = (char)(s[i] ^ p);
        }
        return new String(s);
    }
}

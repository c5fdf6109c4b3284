/*
 * Describes a collection dispatch interface and lets Java collections be handed to COM callers as
 * enumerators. Class initialization builds an InterfaceDesc of five members and registers it under
 * its IID. findCollectionable tries adapter classes in a fixed order, and wrapEnumeration takes
 * the chosen adapter's _NewEnum result and returns it inside a Variant.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

/**
* Exposes local Java collections to COM clients by wrapping their
* {@link java.util.Enumeration Enumeration} (obtained via <code>_NewEnum</code>).
*/
public class _CollectionProxy extends Dispatch
{
    /**
     * Tried in this order by findCollectionable, which picks the first adapter whose canHandle
     * accepts the object.
     */
    private static final String[] candidateClassNames =
    {
        CollectionCollectionable.class.getName(),
        EnumerationCollectionable.class.getName()
    };
    
    /**
     * targetClassRef is still null when this runs, so this initializer stores
     * _CollectionProxy.class in it and returns it.
     */
    public static final Class targetClass = (_CollectionProxy.targetClassRef == null ? (_CollectionProxy.targetClassRef = _CollectionProxy.class) : _CollectionProxy.targetClassRef);
    
    /**
     * Each MemberDesc pairs the Java parameter classes, all Object here, with its Param
     * descriptors; the first use fills enumeratorClassRef and later uses reuse it.
     */
    static InterfaceDesc interfaceDesc = new InterfaceDesc(
        /*IID*/ ComConstants.IID_VB_COLLECTION,
        (_CollectionProxy.interfaceClassRef == null ? (_CollectionProxy.interfaceClassRef = Collectionable.class) : _CollectionProxy.interfaceClassRef),
        null,
        7,
        new MemberDesc[] 
        {
            new MemberDesc(decodeString(""),
                new Class[] {(_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef)}, 
                new Param[]
                {
                    new Param(decodeString(""), 16396, 2, 8, null, null),
                    new Param(decodeString(""), 12, 20, 8, null, null)
                }),

            new MemberDesc(decodeString(""),            
                new Class[]
                {
                    (_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef),
                    (_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef),
                    (_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef),
                    (_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef)          
                },             

                new Param[] 
                {
                    new Param(decodeString(""), 16396, 2, 8, null, null),
                    new Param(decodeString(""), 16396, 10, 8, null, null),
                    new Param(decodeString(""), 16396, 10, 8, null, null),
                    new Param(decodeString(""), 16396, 10, 8, null, null),
                    new Param("", 24, 8, -842150451, null, null)
                }),
            
            new MemberDesc(decodeString(""),
                new Class[] {},

                new Param[] 
                {                
                    new Param(decodeString(""), 3, 20, 8, null, null)
                }),    
            
            new MemberDesc(decodeString(""),
                new Class[] {(_CollectionProxy.enumeratorClassRef == null ? (_CollectionProxy.enumeratorClassRef = Object.class) : _CollectionProxy.enumeratorClassRef)}, 
                new Param[]
                {
                    new Param(decodeString(""), 16396, 2, 8, null, null),
                    new Param("", 24, 8, -842150451, null, null)
                }),
                
            new MemberDesc(decodeString(""),
                new Class[] {},

                new Param[] 
                {                
                    new Param(decodeString(""), 13, 20, 8, null, null)
                })
       }
    );
    
    static
    {
        // Runs after interfaceDesc is built, because static initializers run in source order, so
        // the map receives a complete descriptor.
        InterfaceDesc.interfacesByIid.put(interfaceDesc.iid, interfaceDesc);
        InterfaceDesc.registerIid(interfaceDesc.iid);
    }
    
    /**
     * Declared without initializers, so the values assigned by the earlier initializers are not
     * reset when these declarations are reached.
     */
    static Class targetClassRef;
    static Class interfaceClassRef;
    static Class enumeratorClassRef;    
    
    static Collectionable findCollectionable(Object object)
    {
        for (int i = 0; i < candidateClassNames.length; i++)
        {
            Collectionable collectionable;
            try
            {
                // Each candidate is created through its no-argument constructor; any failure in
                // loading, creating, casting or canHandle skips to the next candidate.
                collectionable = (Collectionable) Class.forName(candidateClassNames[i]).newInstance();
                if (collectionable.canHandle(object))
                    return collectionable;
            }
            catch (Throwable t)
            {
                // Failed to load Collectionable class
            }   
        } 
        
        // Reached when no candidate accepts the object, including when the object is null and no
        // adapter accepts it.
        return null;
    }
    
    static Variant wrapEnumeration(Object coll)
        throws IOException
    {
        // A null adapter makes this method return null instead of throwing, so callers must check
        // the result.
        Collectionable collectionable = findCollectionable(coll);
            
        if (collectionable != null)
        {
            Enumeration enumeration = collectionable._NewEnum();
            
            // Logged at level 3 and records both the source object and the enumeration taken from
            // it.
            Log.log(3, decodeString("") + coll + decodeString("") + enumeration);
                
            // Wraps the enumeration in an EnumerationWrapper and returns it in a Variant of type
            // 9.
            return new Variant(decodeString(""), 9, new EnumerationWrapper(enumeration));
        }
        else
            return null;
    }

    protected String getJintegraVersion() { return Messages.CONFIG_VERSION; }
    
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // carries the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The same repeating five-key XOR as the other decodeString methods; applying it twice
     * restores the input.
     */
    private static String decodeString(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		for (int i=0; i<len; i++)
		{
			int key;
			switch (i % 5) {
				case 0:  key = 89; break;
				case 1: key = 123; break;
				case 2: key = 38; break;
				case 3: key = 57; break;
				case 4: 
				default: key = 74; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}

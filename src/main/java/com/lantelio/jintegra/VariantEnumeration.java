/*
 * Turns a COM variant enumerator into a java.util.Enumeration by calling slot 3 of the enumerator
 * interface through vtblInvoke, one item at a time. Each fetch returns an item, or null, which
 * ends the enumeration. When the prefetch flag is set, one item is always held ahead, and the
 * first one is fetched in the constructor. Otherwise hasMoreElements fetches on demand, and
 * nextElement hands over that item and clears it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
  * A Java {@link java.util.Enumeration Enumeration} over the items returned by a COM enumerator.
  * 
  * @see Dispatch
  */
public class VariantEnumeration extends Dispatch implements java.util.Enumeration
{
    /**
     * Becomes false once a fetch returns null and is never reset.
     */
    private boolean hasMore = true;
    /**
     * The item fetched ahead but not yet returned; null means nothing is held.
     */
    private Object nextValue = null;

    static
    {
        // Loads a class by name during class initialization; any failure is ignored.
        try { Class.forName(decodeString("")); } catch (Throwable t) { }
    }

    static boolean useCachedNext = false;
    
    static
    {
        // Read once per class load, so every instance in the JVM uses the same mode.
        useCachedNext = PlatformFlags.prefetchEnumerations();
    }

    protected String getJintegraVersion() { return Messages.INTERNAL_VERSION; }
    
    public VariantEnumeration(Object clsid)
        throws IOException
    {
        super(clsid, ComConstants.IID_IENUM_VARIANT.toString());
        
        if (useCachedNext)
        {
            // Prefetch mode: the first item is fetched here, and an empty enumerator leaves
            // hasMore false from the start.
            nextValue = fetchNext();
            hasMore = nextValue != null;
        }
    }
    
    public boolean hasMoreElements()
    {
        // without prefetching, the next item is fetched here, once asked for
        if (!useCachedNext && hasMore && nextValue == null)
        {
            nextValue = fetchNext();
            hasMore = nextValue != null;
        }
        return hasMore;
    }

    public Object nextElement()
        throws NoSuchElementException
    {
        if (!hasMore)
            throw new NoSuchElementException();

        // In prefetch mode this always fetches the following item; otherwise it takes the held
        // item, or fetches one if hasMoreElements was not called first.
        Object value = useCachedNext || nextValue == null ? fetchNext() : nextValue;
       
        if (useCachedNext)
        {
            // Returns the item held ahead and keeps the freshly fetched one; a null fetch ends the
            // enumeration after this return.
            Object rc = nextValue;
            nextValue = value;
            if (value == null)
                hasMore = false;
            return rc;
        }
        else
        {
            // Cleared so that the next hasMoreElements call fetches again.
            nextValue = null;
            if (value == null)
            {
                hasMore = false;
                throw new NoSuchElementException();
            }
            else
                return value;
        }
    }
    
    /**
     * Asks for one element per call; an IOException or a returned count of zero both yield null,
     * and a null element also ends the enumeration.
     */
    private Object fetchNext()
    {
        Object nx[] = new Object[1];
        Object nextEltReturned[] = new Object[1];
        int nProvideEltsReturned[] = new int[1];
        
        Object args[] = new Object[] {new Integer(1), nextEltReturned, nProvideEltsReturned, nx};

        try
        {
            vtblInvoke(ComConstants.IID_IENUM_VARIANT.toString(), 3, args);
        }
        catch (IOException e)
        {
            return null;
        }

        if (nProvideEltsReturned[0] == 0)
            return null;

        // The element may come back wrapped in a one-slot array, in which case it is unwrapped.
        if (nextEltReturned[0] instanceof Object[])
            return ((Object[]) nextEltReturned[0])[0];
        else
            return nextEltReturned[0];
    }

    private static String decodeString(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		for (int i=0; i<len; i++)
		{
			int key;
			switch (i % 5) {
				case 0:  key = 42; break;
				case 1: key = 52; break;
				case 2: key = 29; break;
				case 3: key = 84; break;
				case 4: 
				default: key = 36; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}

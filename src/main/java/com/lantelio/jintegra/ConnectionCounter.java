/*
 * Counts active client connections in one shared counter, and every read or change of it is made
 * under a single lock object. canIAllowClient admits a client while the count is below a limit,
 * removeConnection lowers the count, and getCurrentActiveObjects reads it. A single instance is
 * created when the class loads and is registered with Cleaner. Cleaner's objectUnreferenced
 * callbacks then lower the count for each object whose class name does not start with a fixed
 * prefix.
 */
package com.lantelio.jintegra;

class ConnectionCounter implements Unreferenced
{
    /**
     * Integer is immutable, so each change replaces this reference with a new Integer rather than
     * altering the value in place.
     */
    static private Integer activeCount = new Integer(0);
    /**
     * Locking on a separate, never-reassigned object is needed because activeCount is replaced on
     * every change, so synchronizing on it would lock a different object each time.
     */
    static private Object lock = new Object();
    
    static private ConnectionCounter instance = null;

    static 
    {
      instance = new ConnectionCounter();
      Cleaner.addUnreferencedListener(instance);
    }

    private ConnectionCounter()
    {
    }

    public void objectUnreferenced(Object obj)
    {
        if (obj.getClass().getName().startsWith(decodeString(""))==false)
        {
          removeConnection();
        }
    }

    static protected int getCurrentActiveObjects()
    {
      synchronized(lock)
      {
        return activeCount.intValue();
      }
    }

    /**
     * Returns true and raises the count only while the current count is below maxConnections; for
     * example, a limit of 3 with a count of 2 stores 3 and returns true.
     */
    static protected boolean canIAllowClient(int maxConnections)
    {
      synchronized(lock)
      {
        boolean ok = false;
        int count;

        try 
        {
          count = activeCount.intValue();
          if (count<maxConnections)
          {
            count++;
            activeCount = new Integer(count);
            ok = true;
            return ok;
          } 
          count++;
          activeCount = new Integer(count);
        } 
        catch (Exception ignore)
        {
        }
          
        return ok;
      }
    }

    static protected void removeConnection()
    {
      synchronized(lock)
      {
        try 
        {
          int count = activeCount.intValue();
          count--;
          // The guard keeps the counter from going negative, so a removal at a count of 0 leaves
          // it at 0.
          if (count>=0) activeCount = new Integer(count);
        } 
        catch (Exception ignore)
        {
        }
      }
    }

    /**
     * XORs each character with one of five fixed values, chosen by the character's position modulo
     * 5, so applying it twice returns the input.
     */
    private static String decodeString(String encoded)
    {
        char[] s = encoded.toCharArray();

        for (int i = 0; i < s.length; i++) {
            int p;
            switch (i % 5)
            {
                case 0:
                    p = 73;
                    break;
                case 1:
                    p = 39;
                    break;
                case 2:
                    p = 38;
                    break;
                case 3:
                    p = 42;
                    break;
                default:
                    p = 42;
                    break;
            }
            s[i] = (char)(s[i] ^ p);
        }
        return new String(s);
    }

}

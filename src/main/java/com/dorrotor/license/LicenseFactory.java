/*
 * Resolves a License for a class by its name prefix and caches results per prefix. getLicense
 * wraps findLicense and turns every failure into a LicenseException, keeping the message when the
 * failure already was one. findLicense holds the cache lock for the whole lookup. After a prefix
 * has been cached, later calls return the same object without creating a new session.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

public class LicenseFactory 
{
  protected final static String licensePrefix = "";

  protected final static String licenseSuffix = "";

  /**
   * Maps a prefix to its ReflectiveLicenseCheck; it is read and written only under its own lock.
   */
  protected static Hashtable cache = new Hashtable();

  public static License getLicense(Class instance) 
  {
    try { return findLicense(instance); }
    catch (Throwable t) 
    {
      JintegraHelpers.logDebug(t);
      if (t instanceof LicenseException) {
        throw new LicenseException(t.getMessage());
      }
      throw new LicenseException(decode(""));
    }
  }


  private static License findLicense(Class namedClass) 
  {
    synchronized (cache) 
    {
      ReflectiveLicenseCheck checks;
      String name = namedClass.getName();
      String prefix = name.substring(0, name.lastIndexOf(""));

      if ((checks = (ReflectiveLicenseCheck) cache.get(prefix)) == null)
      {
        try 
        {
          // Only two accepted prefixes lead to a session. Any other prefix returns null and is not
          // cached, so it is evaluated again on each call.
          boolean cond = prefix.equals(decode(""));
          License license;
          if (cond == false)
          { 
            cond = prefix.equals(decode("")); 
          }
          if (cond)
          {
            LicenseSession licenseSession = LicenseSessionFactory.createSession(decode(""));
      
            // initialize must run before getLicenseInfo. The returned check is cached and also
            // returned as the License.
            licenseSession.initialize();
            checks = licenseSession.getLicenseInfo();
            license = checks;
            cache.put(prefix, license);
          }
          else            
          {
            license = null;
          }
          return license;
        } catch (Throwable t) 
        {
          JintegraHelpers.logDebug(t);
          // A LicenseException keeps its message; any other Throwable is replaced by a fixed
          // message after logging.
          if (t instanceof LicenseException) 
          {
            throw new LicenseException(t.getMessage());
          }
          throw new LicenseException(decode(""));
        }
      } 
      else 
      {
        return checks;
      }
    }
  }
  /**
   * XORs each character with a key chosen by index mod 5; applying it twice restores the input.
   */
  private static String decode(String s)
  {
    char p[] = s.toCharArray();
    int i = 0;
    for(int k = p.length; i < k; i++)
    {
      char _tmp = p[i];
      switch(i % 5) {
        case 0: p[i] = (char)(_tmp ^ 0x4e);
          break;
        case 1: p[i] = (char)(_tmp ^ 0x75);
          break;
        case 2: p[i] = (char)(_tmp ^ 0x58);
          break;
        case 3: p[i] = (char)(_tmp ^ 0x6f);
          break;
        default: p[i] = (char)(_tmp ^ 7);
          break;
      }
    }
    return new String(p);
  }
}

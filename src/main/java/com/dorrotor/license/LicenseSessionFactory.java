/*
 * Builds license sessions by type name. The matching type yields a new JintegraLicenseManager, any
 * other type yields null, and exceptions are rethrown as LicenseException with the same message.
 */
package com.dorrotor.license;

public class LicenseSessionFactory 
{
  /**
   * The private constructor allows only static use.
   */
  private LicenseSessionFactory() { }

  public static LicenseSession createSession(String inType) 
  {
    try 
    {
      LicenseSession session = null;
      // A null inType throws NullPointerException here, which is rethrown as LicenseException.
      if (inType.equals(decode("")))
      {
        session = new JintegraLicenseManager();
      }
      else
      { 
        session = null;
      } 
      return session;
    } 
    catch (Exception e) 
    {
      throw new LicenseException(e.getMessage());
    }
  }

  private static String decode(String s)
  {
    char p[] = s.toCharArray();
    int i = 0;
    for(int k = p.length; i < k; i++)
    {
      char _tmp = p[i];
      switch(i % 5) {
        case 0: p[i] = (char)(_tmp ^ 0x37);
          break;
        case 1: p[i] = (char)(_tmp ^ 0x7c);
          break;
        case 2: p[i] = (char)(_tmp ^ 0x11);
          break;
        case 3: p[i] = (char)(_tmp ^ 0x2e);
          break;
        default: p[i] = (char)(_tmp ^ 0x31);
          break;
      }
    }
    return new String(p);
  }
}

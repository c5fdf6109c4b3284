/*
 * Serializes an object, hashes the bytes and runs further verification through helpers. When a
 * lookup then returns a non-empty key, a daemon thread runs the final check with that key. Any
 * exception on this path is only logged. Implementing Securable lets it pass SecureVector's owner
 * check.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class ObjectChecker implements Securable 
{
  protected ObjectChecker() { }

  protected void verifyObject(Object object) 
  {
    try 
    { 
      ObjectOutputStream temp; 
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      temp = new ObjectOutputStream(out);
      // An object that is not Serializable throws NotSerializableException, which is caught and
      // logged below.
      temp.writeObject(object);

      JintegraHelpers.hashString(com.dorrotor.license.Acme.Crypto.a.c(out.toByteArray()));
      ContainerEntry stored = (ContainerEntry) Container.getValue(decode(""));
      JintegraHelpers.verifyAndLoad(this);
      String secondHash = JintegraHelpers.lookup(decode(""));

      // The null test comes before equals, so a missing key never reaches equals.
      boolean condPtr = secondHash != null;
      if((condPtr !=false) && !secondHash.equals(""))
      {
        JintegraLastCheck$IntChk checkThread = new JintegraLastCheck$IntChk(this);
        checkThread.licenseKey = secondHash;
        try 
        {
          Thread thisThread = null;
          thisThread = new Thread(checkThread);
          // As a daemon, the thread does not keep the JVM alive. If creating or starting it
          // throws, the check runs on the caller's thread instead.
          thisThread.setDaemon(true);
          thisThread.start();
        } catch (Throwable thr) { checkThread.run(); }
      }
    } 
    catch (Exception e)
    {
      JintegraHelpers.logDebug(e);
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
        case 0: p[i] = (char)(_tmp ^ 0x54);
          break;
        case 1: p[i] = (char)(_tmp ^ 0xd);
          break;
        case 2: p[i] = (char)(_tmp ^ 0x12);
          break;
        case 3: p[i] = (char)(_tmp ^ 0x26);
          break;
        default: p[i] = (char)(_tmp ^ 0x61);
          break;
      }
    }
    return new String(p);
  }
}

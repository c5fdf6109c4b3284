/*
 * Base for license checks that inspect the current call stack and elapsed time. captureStack
 * prints a fresh exception's stack trace into memory, and splitLines stores its lines in entries,
 * which containsText then scans. Subclasses implement doCheck. isExpired and daysSince compare a
 * millisecond timestamp string with the current clock.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class LicenseChecker 
{
  protected Vector entries = null; // lines of the captured stack trace

  protected String lineSeparator = "";
  
  protected LicenseChecker() 
  {
    entries = new Vector();

    // lineSeparator becomes "\n" only when reading the property throws, for example under a
    // security manager.
    try { System.getProperty(decode("")); }
    catch (Exception e) { lineSeparator = "\n"; }

  }

  public abstract boolean doCheck(StringBuffer primaryTrialLicense, StringBuffer secondaryTrialLicense);

  protected void captureStack() 
  {
    // Clearing first makes entries reflect only the latest capture.
    entries.removeAllElements();

    Exception except = new Exception();
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    PrintWriter stacktrace = new PrintWriter(bo);
    except.fillInStackTrace();
    // The trace starts at this method and lists its callers, so entries describe who called the
    // check.
    except.printStackTrace(stacktrace);
    stacktrace.flush();
    splitLines(bo.toString());
  }

  private void splitLines(String symbols) 
  {
    StringTokenizer tk= new StringTokenizer(symbols, lineSeparator);

    // Alternates between the has-more test and adding one token, so each token becomes one entry.
    boolean cond = !LicenseException.debugFlag;   
    while(true)
    {
      if (cond)
      {
        if(!tk.hasMoreTokens())     return;
        cond = false;
      }
      else
      {
        String temp = tk.nextToken();
        entries.addElement(temp);
        cond = true;
      }
    }
  }

  /**
   * Returns true if an entry equals text or contains it at a tried offset. Entries shorter than
   * text are skipped.
   */
  protected boolean containsText(String text) 
  {
    boolean par = LicenseException.debugFlag;
    int i = 0;
    boolean cond = !par;
    while(true)
    {
      if (cond)
      {
        if (i >= entries.size())
          return false;
        cond = false;
        continue;
      }
      String stackEntry = (String)entries.elementAt(i);
      int offset = stackEntry.equals(text) ? 1 : 0;
      scan:
      {
        if (!par)
        {
          if (offset != 0)
            return true;
          offset = text.length();
        }
        if (offset > stackEntry.length())
          break scan;
        offset = 0;
        boolean cond1 = !par;
        while(true)
        {
          if (!cond1)
          {
            boolean match = stackEntry.substring(offset, offset + text.length()).equals(text);
            if (!par && !match)
            {
              offset++;
              cond1 = true;
              continue;
            }
            return match;
          }
          // Offsets are tried from 0 while offset < length - text length - 1; for an entry of 10
          // characters and text of 3, that means offsets 0 to 5.
          if (offset >= stackEntry.length() - text.length() - 1)
            break;
          cond1 = false;
        }
      }
      i++;
      cond = true;
    }
  }

  /*
   * Checks whether more than a given number of days have passed since a given time
   * @param inSeconds the time in milliseconds
   * @param inDays number of days
   */
  protected boolean isExpired(String inSeconds, int inDays) 
  {
    // Defaults to expired, so any failure counts as expired.
    boolean checkExpiration = true;
    try 
    {
      Date lastCheck = new Date(Long.parseLong(inSeconds));
      Date expirationDate = new Date();
      long diffSeconds = (expirationDate.getTime() - lastCheck.getTime()) / 1000;
      // For example, 30 days gives 2,592,000 seconds, and the result is true only if strictly more
      // time has passed.
      int numSecondsForDays = inDays * 24 * 60 * 60;
      checkExpiration = diffSeconds > numSecondsForDays;
    } 
    catch (Exception npe) 
    {
      JintegraHelpers.logDebug(npe);
      checkExpiration = true;
    }

    return checkExpiration;
  }

  /*
   * Counts the whole days that have passed since a given time
   * @param inputDate the time in milliseconds
   * @return the number of days, or 0 if the time is not a number
   */
  protected int daysSince(String inputDate) 
  {
    int daysTemp = 0;
    try 
    {
      Date olderDate = new Date(Long.parseLong(inputDate));
      Date laterDate = new Date();
      // Integer division truncates, so 36 hours gives 1 day. A timestamp in the future gives 0 or
      // a negative count.
      daysTemp = (int) ((laterDate.getTime() - olderDate.getTime()) / 1000 / 60 / 60 / 24);
    } 
    catch (NumberFormatException nfe) 
    {
      JintegraHelpers.logDebug(nfe);
    }
    return daysTemp;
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
        case 0: p[i] = (char)(_tmp ^ 0x76);
          break;
        case 1: p[i] = (char)(_tmp ^ 0x20);
          break;
        case 2: p[i] = (char)(_tmp ^ 4);
          break;
        case 3: p[i] = (char)(_tmp ^ 0x79);
          break;
        default: p[i] = (char)(_tmp ^ 0x75);
          break;
      }
    }
    return new String(p);
  }
}

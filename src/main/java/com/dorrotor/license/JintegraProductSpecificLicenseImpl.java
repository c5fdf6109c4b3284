/*
 * Parses a raw license string into a license struct and a few fields, then renders them back as
 * readable text. parseLicense reads tokens in order and keeps a part counter. Part 1 is checked
 * against a hash of the vendor and product names, part 2 gives the type and an optional seat
 * count, part 3 the date, part 4 the days and part 5 the seats. toString reads what the parser
 * stored, so it needs a parsed license. When the debug flag is off, each consumed token advances
 * the counter, and tokens after part 5 are skipped.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

class JintegraProductSpecificLicenseImpl 
{
  protected String vendorName;
  protected String productName;
  protected String licenseKey;
  protected String licenseType;
  /**
   * Filled by parseLicense with type, date, days and seats; the date holds epoch milliseconds as
   * text once a spelled-out date has been parsed.
   */
  protected JintegraLicenseStruct licenseStruct;
  protected String userName;
  protected String company;
  protected String rawLicense;
  /**
   * Set only from a type token that begins with 'T' and carries a second number; otherwise it
   * stays 0 and toString leaves it out.
   */
  protected int seatCount;
  protected int daysRemaining;
    
  protected JintegraProductSpecificLicenseImpl() 
  {
    this.vendorName = "";
    this.productName = "";
    this.licenseKey = "";
    this.licenseType = "";
    this.licenseStruct = new JintegraLicenseStruct();
    this.userName = "";
    this.company = "";
    this.rawLicense = "";
    this.seatCount = 0;
    this.daysRemaining = 0;
  }

  /**
   * vendorName and productName must be set before this call, because the first token is compared
   * with their hash and a mismatch throws LicenseException.
   */
  protected void parseLicense(String license) 
  {
    boolean par = LicenseException.debugFlag;
    this.rawLicense = license;

    StringTokenizer strTkn = new StringTokenizer(this.rawLicense,"");

    int part = 1;

    // True means "check for another token" and false means "consume one", so the loop returns as
    // soon as tokens run out and a short license leaves later fields at their defaults.
    boolean cond = !par;
    while(true)
    {
      if (cond)
      {
        if (!strTkn.hasMoreTokens()) { return; }
        cond = false;
        continue;
      }
      String temp = strTkn.nextToken();
      next:
      {
        toSeats:
        {
          toDays:
          {
            switch(part)
            {
              case 1:
                if (!temp.equals(JintegraHelpers.hashString(this.vendorName + "" + this.productName)))
                {
                  throw new LicenseException(decode(""));
                }
                break next;

              case 2:
              {
                // StringTokenizer never returns empty tokens, so charAt(0) has a character to
                // read.
                char possibleType = temp.charAt(0);
                if (!par)
                {
                  if (possibleType == 'T')
                  {
                    // the first part is the type, the second the seat count
                    StringTokenizer typeTokenizer = new StringTokenizer(temp, "");
                    int typePart = 1;
                    while (typeTokenizer.hasMoreTokens())
                    {
                      String temp2 = typeTokenizer.nextToken();
                      if (1 == typePart) { temp = temp2; }
                      // A seat number that does not parse is ignored, and seatCount keeps its
                      // previous value.
                      if (2 == typePart) { try { this.seatCount = ((new Integer(temp2)).intValue()); } catch(Exception e) {} }
                      typePart++;
                    }
                  }
                  this.licenseStruct.type = temp;
                  // Only the one matching type goes on to register an entry in Container; any
                  // other type ends part 2 here.
                  if (!temp.equalsIgnoreCase(decode("")))
                  {
                    break next;
                  }
                }
                else if (possibleType == 0)
                {
                  break next;
                }
                Container.put(decode(""), new Object());
                if (par)
                {
                  break;
                }
                break next;
              }

              case 3:
                break;

              case 4:
                break toDays;

              case 5:
                break toSeats;

              default:
                break next;
            }
            // the date is given either in milliseconds or as a long US date
            this.licenseStruct.date = temp;
            try {
              Long.parseLong(temp);
              break next;
            } catch (NumberFormatException e) {
              try {
                Date lastDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).parse(temp);
                this.licenseStruct.date = "" + lastDate.getTime();
                break next;
              } catch (Exception e1) {
                if (!par)
                {
                  break next;
                }
              }
            }
          }
          this.licenseStruct.days = temp;
          // Only the leading integer of the days token counts.
          this.daysRemaining = JintegraHelpers.parseLeadingInt(this.licenseStruct.days);
          if (!par)
          {
            break next;
          }
        }
        // Seat counts below the threshold are raised to it: "250" gives 1000 seats and "5000"
        // gives 5000. A non-numeric count is caught and leaves the seats unchanged.
        final int trialThreshold = 1000;
        int allowedSeats = 0;
        String tmpLicenseType = licenseStruct.type;
        Object value = decode("");
        unlimitedCheck:
        {
          if (!par)
          {
            // Either of two special types skips number handling: their seats become
            // Integer.MAX_VALUE and their entries are registered instead.
            if (!tmpLicenseType.equalsIgnoreCase((String) value)
                && !this.licenseStruct.type.equalsIgnoreCase(decode("")))
            {
              break unlimitedCheck;
            }
            Container.put(decode(""), new Object());
            Container.put(decode(""), new Integer(Integer.MAX_VALUE));
            tmpLicenseType = decode("");
            value = new Object();
          }
          Container.put(tmpLicenseType, value);
          licenseStruct.seats = Integer.MAX_VALUE;
          if (!par)
          {
            break next;
          }
        }
        int checkValue = temp.equalsIgnoreCase("") ? 1 : 0;
        try
        {
          if (!par)
          {
            if (checkValue != 0)
            {
              Container.put(decode(""), new Object());
              Container.put(decode(""), new Integer(Integer.MAX_VALUE));
              break next;
            }
            allowedSeats = new Integer(temp);
            checkValue = allowedSeats;
          }
          if (checkValue < trialThreshold)
          {
            allowedSeats = trialThreshold;
          }
          licenseStruct.seats = allowedSeats;
          Container.put(decode(""), new Integer(allowedSeats));
        }
        catch (Exception e)
        {
          // a seat count that is not a number is ignored
        }
      }
      part++;
      cond = true;
    }
  }
  
  /**
   * Dump useful and pretty information about the license
   */
  public String toString() 
  {
    // The date must be millisecond text, otherwise Long.parseLong throws NumberFormatException.
    // Output uses the default locale, although parsing used US.
    Date licenseDate = new Date(Long.parseLong(licenseStruct.date));
    
    String cloverField = "" + decode("");
    cloverField += vendorName;
    cloverField += decode("");
    cloverField += productName;
    cloverField += decode("");
    cloverField += DateFormat.getDateInstance(DateFormat.LONG).format(licenseDate);
    cloverField += decode("");
    cloverField += licenseStruct.type;

    // The seat count part appears only when a 'T' type token supplied a positive number.
    if (seatCount > 0)
    {
      String cloverSeatCount = decode("");
      cloverSeatCount += seatCount;
      cloverField += cloverSeatCount;
    }

    String cloverValidDays = decode("");
    cloverValidDays += licenseStruct.days;
    cloverField += cloverValidDays;

    // The seats amount is appended only for one particular license type.
    if (licenseStruct.type.equals(decode("")))
    {
      String cloverSeatCountAmt = decode("");
      cloverSeatCountAmt += licenseStruct.seats;
      cloverSeatCountAmt += decode("");
      cloverField += cloverSeatCountAmt;
    }

    return cloverField;
  }

  /**
   * XORs each character with one of five keys chosen by index mod 5; index 7, for example, uses
   * 0x15. Applying it twice returns the input.
   */
  private static String decode(String s)
  {
    char p[] = s.toCharArray();
    int px = 0;
    for(int m = p.length; px < m;px++)
    {
      char _tmp = p[px];
      switch(px % 5) {
        case 0: p[px] = (char)(_tmp ^ 0x06);break;

        case 1: p[px] = (char)(_tmp ^ 0x46);break;

        case 2: p[px] = (char)(_tmp ^ 0x15);break;

        case 3: p[px] = (char)(_tmp ^ 0x3e);break;

        default: p[px] = (char)(_tmp ^ 0x54);break;
      }
    }
    return new String(p);
  }
}

package com.dorrotor.license;

/**
 * The decrypted parts of a product licence. Unfilled, every part is null.
 */
class JintegraLicenseStruct
{
  protected String type;
  protected String date; // milliseconds
  protected String days; // the licensed version
  /**
   * seats is an int, so unfilled it is 0, not null.
   */
  protected int seats;
}

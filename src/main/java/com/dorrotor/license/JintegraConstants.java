package com.dorrotor.license;

/**
 * The secret parts of the licence key. They are not part of this source: every
 * request is refused, so no licence can be decrypted.
 */
class JintegraConstants implements LicenseNodes
{
  protected JintegraConstants()
  {
  }

  public String resolveNode(String key, Object object)
  {
    throw new LicenseException();
  }

  /**
   * Every lookup goes through resolveNode, so this always throws LicenseException and never
   * returns.
   */
  protected String getConstant(String name, Object caller)
  {
    return resolveNode(name, caller);
  }
}

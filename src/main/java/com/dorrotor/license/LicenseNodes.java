/*
 * Shared node-name constants, visible to every implementing class, plus resolveNode, which
 * implementations use to map a key and an object to a string.
 */
package com.dorrotor.license;

public interface LicenseNodes 
{
  public final static String NODE_PROVIDER = "";

  public final static String NODE_PROVIDER_VAL = "";

  public final static String NODE_LICENSEE = "";

  public final static String NODE_PRODUCT = "";

  public final static String NODE_PRODUCT_ATTR_NAME = "";

  public final static String NODE_PRODUCT_ATTR_ID = "";

  public final static String NODE_INSTALLED_PRODUCTS = "";

  public final static String NODE_LICENSE = "";

  public final static String NODE_SERIAL = "";

  public String resolveNode(String key, Object object);
}

/*
 * A command-line entry point that prints the build description, a blank line, and then several
 * lines that pair labels with values of JVM system properties. Any failure while producing those
 * lines is replaced by a single fallback message. The two static getters return build and root
 * version constants.
 */
package com.lantelio.jintegra;

/**
  * Displays the JIntegra version information.
  */
public final class Version
{
    public static void main(String args[])
        throws Exception
    {
        System.out.println(BuildInfo.DESCRIPTION);
        System.out.println("");
    
        try
        {
            // getProperty returns null for a missing key, and string concatenation then prints the
            // word "null" rather than failing.
            System.out.println(decodeString("") + Messages.IS + " " + System.getProperties().getProperty(decodeString("")));
            System.out.println(decodeString("") + Messages.IS + " " + System.getProperties().getProperty(decodeString("")));
            System.out.println(decodeString("") + Messages.IS + " " + System.getProperties().getProperty(decodeString("")));

            System.out.println(decodeString("") + System.getProperties().getProperty(decodeString("")));
            System.out.println(decodeString("") + Messages.IS + " " + System.getProperties().getProperty(decodeString("")) + "" + System.getProperties().getProperty(decodeString("")) + "" + System.getProperties().getProperty(decodeString("")));
        }
        catch (Throwable t)
        {
             // Catches any Throwable, so lines printed before the failure stay on the console and
             // only the rest is replaced by this message.
             System.out.println(Messages.CANNOT_GET_JVM_VERSION_INFO);
        }
    }
    
    /**
      * Returns the version string.
      */
    public static String getVersion()
    {
        return BuildInfo.version;
    }
    
    /**
      * Returns the root version string.
      */
    public static String getRootVersion()
    {
        return Messages.ROOT_VERSION;
    }

    /**
     * The same five-position XOR scheme as the other decodeString methods, with its own keys;
     * applying it twice restores the input.
     */
    private static String decodeString(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		for (int i=0; i<len; i++)
		{
			int key;
			switch (i % 5) {
				case 0:  key = 103; break;
				case 1: key = 80; break;
				case 2: key = 37; break;
				case 3: key = 127; break;
				case 4: 
				default: key = 55; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}

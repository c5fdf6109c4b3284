package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

class JintegraHelpers
{
	protected static final String placeholderA = "";
	protected static final String placeholderB = "";
	protected static final String placeholderC = "";

	protected static String pathSeparator = "";
	protected static String fileSeparator = "";
		
	protected static byte[] serializedLicense = null;

	private static boolean licenseNotLoaded = true;
	private static boolean debugEnabled	= false;
	
	private final static String emptyKey = "";
	
	private static Hashtable registry = new java.util.Hashtable();

	static Class resourceClass;
	static Class loaderClass;

	static 
        {
		try
                {
			String debugProp = System.getProperty(xorDecode("")); 
			if ((debugProp != null) && (debugProp.equals(xorDecode("")))) 
			{
				debugEnabled = true;
			}
			
			pathSeparator = System.getProperty(xorDecode(""));
			fileSeparator = System.getProperty(xorDecode(""));
		}
		catch (Throwable ex) 
                {
		}
	}

	protected static void register(String key)
        {  	
		registry.put(xorDecode(""), key);
		Container.put(xorDecode(""),  key);		
	}
	
	protected static String lookup(String key)
        {  
		return((String)registry.get(key));
	}
    
	protected static void doCheck(boolean pass)
        {
		if (!pass) 
                {
			throw (new RuntimeException(xorDecode("")));
		}
	}
  
	protected static int parseLeadingInt(String inputVal)
        {
		boolean debug = LicenseException.debugFlag;
		int retInt = 0;
		int offset = inputVal.indexOf(" ");	
		
		if (!debug)
		{
			if (offset > 0)
				inputVal = inputVal.substring(0, inputVal.indexOf(" "));
			offset = inputVal.indexOf(xorDecode(""));
		}
		if (offset > 0)
			inputVal = inputVal.substring(0, inputVal.indexOf(xorDecode("")));
		
		StringTokenizer st = new StringTokenizer(inputVal, "");
		String buf = "";
		int nbrTokens = 0;
		boolean checkTokens = !debug;
		
		// join at most the first two tokens, then read them as a number
		while (true)
		{
			if (!((!checkTokens || st.hasMoreTokens()) && (nbrTokens <= 1)))
			{
				// check int
				try
				{
					retInt = new Integer(buf).intValue();
				}
				catch (NumberFormatException nfe)
				{
					return retInt;
				}
				if (!debug)
					return retInt;
			}
			
			buf = buf + st.nextToken();
			nbrTokens++;
			checkTokens = true;
		}
	}
	
	protected static void doCheck(boolean expr, String errMsg)
        {
		if (!expr) 
                {
			throw (new RuntimeException(xorDecode("")+errMsg));
		}
	}
	
	protected static String findLicenseFile()
        {
		String licenseFilePath = null;
		 
		try 
                {
			licenseFilePath = System.getProperty(xorDecode(""));
				
				if ((null != licenseFilePath) && (!licenseFilePath.equals(""))) 
                                {
					return findFileInPath(licenseFilePath);
				}

		} 
                catch (Exception e) 
                {
			licenseFilePath = null;
		}
		
		return null;
	}
	
	protected static String getResourceUrl()
        {
		if (resourceClass == null) 
                {
			resourceClass = loadClass(xorDecode(""));
		}

		return resourceClass.getResource(xorDecode("")).toString();
	}

	protected static InputStream openResourceStream()
	{
		InputStream retStream = null;

		try 
		{
			if (resourceClass == null) 
			{
				resourceClass = loadClass(xorDecode(""));
			}

			retStream = resourceClass.getResource(xorDecode("")).openStream();
		}
		catch (Exception e1) 
                {
			retStream = null;
		}

		return retStream;
	}
	
	protected static String findFileInPath(String pathVal)
	{
		StringTokenizer pathTok = new StringTokenizer(pathVal, pathSeparator);
                              
		boolean parseDir = (LicenseException.debugFlag);
		       
		while (true)
                {
			if (!parseDir && !(pathTok.hasMoreTokens())) return null;
			String directory = pathTok.nextToken();
		
			directory = normalizePathEntry(directory);
		
			String cntrlFilePath = directory + JintegraHelpers.fileSeparator + xorDecode("");
				
			try 
			{
				InputStream cntrlFileStream = new FileInputStream(cntrlFilePath);
						
				cntrlFileStream.close();
				cntrlFileStream = null;
						
				return new String (placeholderB + cntrlFilePath);
			} 
			catch (Exception e) 
			{
			}
			parseDir = false;
		} 
	}
	
	protected static String findDirectoryContaining(String fileVal)
                {
		String pathVal = null;
		String homeDir = System.getProperty(xorDecode(""));
		File fHandle = new File(homeDir + JintegraHelpers.fileSeparator + fileVal);
		
		boolean fileExists = (LicenseException.debugFlag);
		StringTokenizer pathTok = null; 
                   
 		if (!fileExists && ((fileExists = fHandle.exists())))
			return (homeDir);
		else if (LicenseException.debugFlag || (homeDir = System.getProperty(xorDecode(""))) != null)
			pathTok = new StringTokenizer(homeDir, pathSeparator);

		boolean parseDir = (LicenseException.debugFlag);
		       
		while (true)
                {
			if (!parseDir && !(pathTok.hasMoreTokens())) return null;
			String directory = pathTok.nextToken();
		
			directory = normalizePathEntry(directory);
		
			String cntrlFilePath = directory + JintegraHelpers.fileSeparator + fileVal;
				
			try 
			{
				InputStream cntrlFileStream = new FileInputStream(cntrlFilePath);
						
				cntrlFileStream.close();
				cntrlFileStream = null;
						
				return directory;
 
			} 
			catch (Exception e) 
			{
			}
			parseDir = false;
		} 
	}
          
	protected static String resolveFilePath(String fileVal)
        {
		String pathVal = null;
		String homeDir = System.getProperties().getProperty(xorDecode(""), "") + JintegraHelpers.fileSeparator + fileVal;
		File fHandle = new File(homeDir);
		
		boolean fileExists = (LicenseException.debugFlag);
		
		if (!fileExists)
		{
			if (fHandle.exists())
				return (homeDir);
			// the result of this lookup is not used; the search below splits the full file path
			System.getProperties().getProperty(xorDecode(""));
		}

		StringTokenizer pathTok = new StringTokenizer(homeDir, pathSeparator);

		boolean parseDir = (LicenseException.debugFlag);
		       
		while (true)
                {
			if (!parseDir && !(pathTok.hasMoreTokens())) return null;
			String directory = pathTok.nextToken();
		
			directory = normalizePathEntry(directory);
		
			String cntrlFilePath = directory + JintegraHelpers.fileSeparator + fileVal;
				
			try 
			{
				InputStream cntrlFileStream = new FileInputStream(cntrlFilePath);
						
				cntrlFileStream.close();
				cntrlFileStream = null;
				return (cntrlFilePath);
 
			} 
			catch (Exception e) 
			{
			}
			parseDir = false;
		} 
	}
	
	protected static String hashString(String inVal)
	{ 
		com.dorrotor.license.Acme.Crypto.g md = new com.dorrotor.license.Acme.Crypto.h();
		md.d(inVal);
			
		return (md.toString());
	}
	
	protected static void verifyAndLoad(Object clsObject)
        {  
		// check instanceof
				
		if (!(clsObject instanceof Securable)) 
			throw (new LicenseException(xorDecode("")));

		boolean clsFound = true;
		
		try 
		{
			if (licenseNotLoaded)
			{
				ByteArrayInputStream bStream = new ByteArrayInputStream(serializedLicense);
				ObjectInputStream oStream = new ObjectInputStream(bStream);		        
				Object licObj = null; 
				
					licObj = oStream.readObject();
							
				if (loaderClass == null)
				{
					loaderClass = loadClass(xorDecode(""));
				} 

				Container.put(loaderClass.getName(), licObj);
				licenseNotLoaded = false;
				
				oStream.close();
				bStream = null; 
				oStream = null;
			}
		}
		catch (Throwable thr)
		{
			clsFound = (!(thr instanceof NoClassDefFoundError));
		}
		if (!clsFound)
			throw (new LicenseException());
	}
	
	protected static void logDebug(Throwable thr)
        {
		if (debugEnabled)
                {
			System.err.println(xorDecode(""));
			System.err.println(thr.getMessage());
			thr.printStackTrace();
			System.err.println(xorDecode(""));
		}
	}
	
	private static String normalizePathEntry(String pathVal)
        {
		String suffix =((LicenseException.debugFlag) ? null : pathVal);
		
		if (!(LicenseException.debugFlag) && (suffix.length() > 4))
		{
			suffix = pathVal.substring(pathVal.length() - 4, pathVal.length());
					
			if (suffix.equals(xorDecode("")))
			{
				pathVal = pathVal.substring(0, pathVal.length() - 4); 
				
				// cut back to the last file separator found after the first two characters
				for (int i = pathVal.length() - 1; i > 1; i--)
				{
					String strippedChar = pathVal.charAt(i) + "";
					if (strippedChar.equals(fileSeparator))
						return pathVal.substring(0, i);
				}
			}
		}
                                
		return (pathVal);
	}
      
	static Class loadClass(String name) 
        {
		try 
		{
			return (Class.forName(name));
		} 
		catch (ClassNotFoundException cnf) 
		{
			throw (new NoClassDefFoundError(cnf.getMessage()));
		}
	}

	private static String xorDecode(String ptString)
        {
		char[] ptChars = ptString.toCharArray();
		int nbrChars = ptChars.length;
			
		for (int i = 0; i < nbrChars; i++)
		{
			int currentPosition = i;
			int cryptoVal = ptChars[currentPosition];
			
			switch ((i % 5)){
				case 0: cryptoVal ^= 113;
							break;
				case 1: cryptoVal ^= 18;
							break;
				case 2: cryptoVal ^= 115;
							break;
				case 3: cryptoVal ^= 26;
							break;
				default: cryptoVal ^= 10;
							break;
			}
			ptChars[currentPosition] = (char)cryptoVal;
		}
		
		return (new String(ptChars));
	}
}

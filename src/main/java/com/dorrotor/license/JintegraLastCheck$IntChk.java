package com.dorrotor.license;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

class JintegraLastCheck$IntChk implements Runnable
{
	String licenseKey;
     
	private final ObjectChecker checker;

	JintegraLastCheck$IntChk(ObjectChecker checker)
	{
		this.checker = checker;
		this.licenseKey = "";
	} 

	public void run()
	{
          
		HttpURLConnection conn;

		try
		{
			URL instURL = new URL(xorDecode(""));
			conn = (HttpURLConnection)instURL.openConnection();
			java.net.InetAddress localAddr = java.net.InetAddress.getLocalHost();
                                
			String local_hn = localAddr.getHostName();
			String local_ha = localAddr.getHostAddress();
                                                 
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod(xorDecode(""));
			conn.setRequestProperty(xorDecode(""), xorDecode(""));
			conn.setRequestProperty(xorDecode(""), xorDecode(""));
                                                
			// write data
			OutputStream os = conn.getOutputStream();

			Writer out = new OutputStreamWriter(os);
			out.write(xorDecode("") + licenseKey +
				xorDecode("") + 
				xorDecode("") + 
				local_ha + 
				xorDecode("") + 
				xorDecode("") + 
				local_hn + xorDecode("") + xorDecode("") +
				xorDecode("") + xorDecode(""));
                            
			out.flush();
			out.close();
                                                 
			conn.getInputStream().close();
		}
		catch (Throwable thr0)
		{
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
				case 0: cryptoVal ^= 28;
							break;
				case 1: cryptoVal ^= 86;
							break;
				case 2: cryptoVal ^= 7;
							break;
				case 3: cryptoVal ^= 126;
							break;
				default: cryptoVal ^= 51;
							break;
			}
			ptChars[currentPosition] = (char)cryptoVal;
		}
		
		return (new String(ptChars));
	}
}

package com.dorrotor.license;

class JintegraCrypto
{
	protected com.dorrotor.license.Acme.Crypto.d cipher = null;
	
	protected JintegraCrypto(String key) 
	{
		cipher = new com.dorrotor.license.Acme.Crypto.d(key);
	}
    
	protected String encrypt(String clearText)
        {
		boolean debug = LicenseException.debugFlag;
		int textLen = clearText.length();
		int nbrBlocks = textLen % 8;
		if (!debug)
		{
			// pad the length up to a whole number of 8-byte blocks
			if (nbrBlocks > 0)
				textLen += 8 - nbrBlocks;
			nbrBlocks = textLen / 8;
		}
				
		byte[] cypherBuf = new byte[textLen];
		com.dorrotor.license.Acme.Crypto.a.a(cypherBuf);
		
		byte[] clearBuf = new byte[textLen];
		com.dorrotor.license.Acme.Crypto.a.a(clearBuf);
		
		com.dorrotor.license.Acme.Crypto.a.a(clearText.getBytes(), clearBuf);
                        
		int i = 0;
		if (debug)
		{
			// with the flag set, the first block is processed before the bound is checked
			cipher.a(clearBuf, 0, cypherBuf, 0);
			i = 1;
		}
		
		for (; i < nbrBlocks; i++)
		{
			cipher.a(clearBuf, i * 8, cypherBuf, i * 8);
		}
                
		return (com.dorrotor.license.Acme.Crypto.a.c(cypherBuf));
	}
	
	protected String decrypt(String encText)
	{
		byte[] encrData = com.dorrotor.license.Acme.Crypto.a.a(stripDelimiters(encText));
		int nbrBlocks = encrData.length / 8;
		
		byte[] clearBuf = new byte[encrData.length];
		com.dorrotor.license.Acme.Crypto.a.a(clearBuf);
		
		int i = 0;
		if (LicenseException.debugFlag)
		{
			// with the flag set, the first block is processed before the bound is checked
			cipher.b(encrData, 0, clearBuf, 0);
			i = 1;
		}
                        
		for (; i < nbrBlocks; i++)
		{
			cipher.b(encrData, i * 8, clearBuf, i * 8);
		}
		
		return(com.dorrotor.license.Acme.Crypto.a.e(clearBuf));
	}
 
	private String stripDelimiters(String text)
	{
		return text.substring(1, text.length() - 1);
	}
}

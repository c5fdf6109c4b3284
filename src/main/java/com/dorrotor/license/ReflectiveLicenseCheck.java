/*
 * Implements the License check by calling a named method on a bound object through reflection,
 * passing it two StringBuffers. bind must run first to set the object and method name; if it has
 * not, check throws LicenseException. Every failure inside check comes out as a LicenseException,
 * which keeps its message when the cause was itself a LicenseException.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveLicenseCheck implements License {
    protected Object target=null;
    protected Object methodName=null;
    protected void bind(Object target,Object methodName) {
        this.target=target;
        this.methodName=methodName;
    }

    public boolean check(boolean bCheck,StringBuffer licRoot,StringBuffer licDetails) {
        // A false flag is rejected at once, before any reflection.
        if(!bCheck) {
            throw new LicenseException(decode(""));
        }
        try {
            Class clsTarget=target.getClass();
            // Both parameter types are StringBuffer, taken from the static field, which is filled
            // on first use.
            Class[] methodParamTypes=new Class[] {(stringBufferClass==null?stringBufferClass=StringBuffer.class:stringBufferClass),(stringBufferClass==null?stringBufferClass=StringBuffer.class:stringBufferClass)};
            Object[] methodParams=new Object[] {licRoot,licDetails}; 
            
            // methodName must be a String naming a public method that takes two StringBuffers; any
            // other value fails here and is caught below.
            clsTarget.getMethod((String)methodName,methodParamTypes).invoke(target,methodParams);
            return true;
        }catch(Throwable t) {
            JintegraHelpers.logDebug(t);
            if(t instanceof LicenseException)
                throw new LicenseException(t.getMessage());
            // Reflection wraps exceptions thrown by the invoked method, so it is unwrapped to pass
            // on a LicenseException's message.
            if(t instanceof InvocationTargetException) {
                InvocationTargetException ite=(InvocationTargetException)t;
                JintegraHelpers.logDebug(ite.getTargetException());
                if(ite.getTargetException() instanceof LicenseException)
                    throw new LicenseException(ite.getTargetException().getMessage());//rethrow
            }
            throw new LicenseException(decode(""));
        }
        
    }
    static Class stringBufferClass;
    /**
     * A missing class becomes NoClassDefFoundError, which callers need not declare.
     */
    static Class loadClass(java.lang.String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    //decode strings
    private static String decode(String data) {
        // Each char is XORed with a key that repeats every five positions, with 0x7F at the fifth,
        // so applying this twice gives back the input.
        char[] str=data.toCharArray();
        int len=str.length;
        for(int i=0;i<len;i++) {
        	int byteToUse = 0x7F;
        	switch(i % 5) {
	        	case 0: byteToUse = 'b';break;
	        	case 1: byteToUse = 'a';break;
	        	case 2: byteToUse = 'H';break;
	        	case 3: byteToUse = 'T';break;
        	}
        	str[i]=(char)(str[i]^byteToUse);
        }
        return new String(str);
    }
}

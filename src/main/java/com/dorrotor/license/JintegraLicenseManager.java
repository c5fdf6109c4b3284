package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

class JintegraLicenseManager implements LicenseSession
{
    protected JintegraLicenseManager()
    {
    }

    /**
     * Loads the license file through the license parser.
     */
    public void initialize()
    {
        String templateName = JintegraHelpers.getResourceUrl();
        InputStream is = JintegraHelpers.openResourceStream();

        // if no license file was found, complain about it
        if (null == templateName)
        {
            throw new LicenseException(decode(""));
        }

        JintegraLicParser licParser = new JintegraLicParser();
        licParser.loadLicense(templateName, is);
    }

    /**
     * Creates the provider object and binds it into a reflective license check.
     */
    public ReflectiveLicenseCheck getLicenseInfo()
    {
        ReflectiveLicenseCheck licenseCheck = new ReflectiveLicenseCheck();
        LicenseInfo info = (LicenseInfo)Container.getValue(decode(""));
        Object handler;
        try
        {
            handler = Class.forName(info.provider).newInstance();
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ObjectOutputStream oStream = new ObjectOutputStream(bytesOut);
            oStream.writeObject(handler);
            // hand the encoded serialized provider to the helpers
            byte[] arr = bytesOut.toByteArray();
            JintegraHelpers.hashString(com.dorrotor.license.Acme.Crypto.a.c(arr));
        }
        catch (Throwable x)
        {
            JintegraHelpers.logDebug(x);
            throw new LicenseException(decode(""));
        }
        licenseCheck.bind(handler, info.keyName);
        return licenseCheck;
    }

    /**
     * XORs each character with a repeating five-value key
     * @param s the string to decode
     * @return the decoded string
     */
    private static String decode(String s)
    {
        char[] arr = s.toCharArray();
        int size = arr.length;
            for (int a=0; a<size; a++)
            {
                byte key;
                switch (a % 5)
                {
                    case 0:
                        key = 99*1;
                        break;
                    case 1:
                        key = 93*1;
                        break;
                    case 2:
                        key = 22*1;
                        break;
                    case 3:
                        key = 92*1;
                        break;
                    default:
                        key = 71*1;
                        break;
                }
                arr[a] = (char) (arr[a] ^ key);
            }

        return new String(arr);
    }
}

package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.e;
import net.n3.nanoxml.g;
import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

class JintegraLicParser implements Securable
{
    private JintegraCrypto crypto = null;
    private String licenseKey = "";
    private String serialNumber = "";
    // the license stream is parsed only once
    private static boolean loaded = true;

    protected JintegraLicParser()
    {
    }

    private void parseLicenseStream(String uri, InputStream is)
    {
        try {
            g parser = q.a();
            parser.a(m.a(uri, is));
            Enumeration root = ((e)parser.e()).e();
            while (root.hasMoreElements()) {
                Object obj = root.nextElement();
                e keyE = (e)obj;
                if (keyE.c().equals(xorDecode(""))) {
                    licenseKey = keyE.o();
                    initCrypto(licenseKey);
                }
                if (keyE.c().equals(xorDecode(""))) {
                    serialNumber = keyE.o();
                    JintegraHelpers.register(serialNumber);
                }
                if (keyE.c().equals(xorDecode(""))) {
                    Enumeration licensesE = keyE.e();
                    while (licensesE.hasMoreElements()) {
                        Object licenseObj = licensesE.nextElement();
                        e licenseE = (e)licenseObj;
                        if (licenseE.c().equals(xorDecode(""))) {
                            storeEntry(licenseE.o(), licenseE.e(xorDecode(""), ""));
                        }
                        if (licenseE.c().equals(xorDecode(""))) {
                            String value = licenseE.o();
                            JintegraHelpers.serializedLicense = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(value)));
                        }
                        if (licenseE.c().equals(xorDecode(""))) {
                            parseProducts(licenseE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JintegraHelpers.logDebug(e);
            throw new LicenseException(xorDecode(""));
        }
    }

    protected void loadLicense(String uri, InputStream is)
    {
        try {
            if (this.loaded)
            {
                parseLicenseStream(uri, is);
                this.loaded = false;
            }
        }
        catch (Exception e) {
            JintegraHelpers.logDebug(e);
            throw new LicenseException(xorDecode(""));
        }
    }

    private void parseProducts(e productE)
    {
        try {
            SecureVector productLicenses = new SecureVector();
            Enumeration licensesE = productE.e();
            while (licensesE.hasMoreElements()) {
                Object licenseObj = licensesE.nextElement();
                e licenseE = (e)licenseObj;

                if (!licenseE.c().equals(xorDecode("")))
                    continue;
                JintegraProductSpecificLicenseImpl productLicense = new JintegraProductSpecificLicenseImpl();
                productLicense.productName = licenseKey;
                productLicense.licenseKey = serialNumber;
                readIdentity(licenseE, productLicense);
                readFeatures(licenseE, productLicense);
                readExtras(licenseE, productLicense);
                productLicenses.addElement(this, productLicense);
            }
            Container.put(xorDecode(""), productLicenses);
            return;
        } catch (Exception e) {
            JintegraHelpers.logDebug(e);
            throw new LicenseException(xorDecode(""));
        }
    }

    // XOR with a repeating five-value key
    private static String xorDecode(String encodedText)
    {
        char[] chArray = encodedText.toCharArray();
        int x = 0;
        for (int y = chArray.length; x < y; x++) {
            int mask;
            switch (x % 5)
            {
            case 0:
                mask = 10;
                break;
            case 1:
                mask = 104;
                break;
            case 2:
                mask = 74;
                break;
            case 3:
                mask = 27;
                break;
            default:
                mask = 54;
            }
            char _char = chArray[x];
            chArray[x] = ((char)(mask ^ _char));
        }

        return new String(chArray);
    }

    private void storeEntry(String key, String keyValue) {
        String decodedKey = crypto.decrypt(key);
        String value = keyValue;
        if (!value.equals(""))
            value = crypto.decrypt(keyValue);
        LicenseInfo licenseInfo = new LicenseInfo();
        int counter = 1;
        StringTokenizer strtok = new StringTokenizer(decodedKey, "");
        // the first token is the provider, the second the key name
        while (strtok.hasMoreTokens()) {
            String token = strtok.nextToken();
            if (counter == 1)
            {
                licenseInfo.provider = token;
            }
            if (counter == 2)
            {
                licenseInfo.keyName = token;
            }

            counter += 1;
        }

        licenseInfo.keyValue = value;

        Container.put(xorDecode(""), licenseInfo);
    }

    private void initCrypto(String keyExt)
    {
        JintegraConstants constants = new JintegraConstants();
        String key = constants.getConstant(xorDecode(""), this)+ constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this)
                + constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this)
                + constants.getConstant(xorDecode(""), this) + xorDecode("") + keyExt;
        this.crypto = new JintegraCrypto(key);
    }

    private void readIdentity(e licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        String vendor_name = licenseE.e(xorDecode(""), "");
        String license_type = licenseE.e(xorDecode(""), "");

        productLicense.vendorName = vendor_name;
        productLicense.licenseType = license_type;
    }

    private void readFeatures(e licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        Enumeration featuresE = licenseE.e();

        while (featuresE.hasMoreElements()) {
            Object featureObj = featuresE.nextElement();
            e featureE = (e)featureObj;
            if (featureE.c().equals(xorDecode("")))
            {
                String value = featureE.o();
                productLicense.parseLicense(crypto.decrypt(value));
            }
        }
    }

    private void readExtras(e licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        Enumeration extrasE = licenseE.e();

        while (extrasE.hasMoreElements()) {
            e extraE = (e)extrasE.nextElement();
            if (extraE.c().equals(xorDecode("")))
            {
                String userName = extraE.o();
                productLicense.userName = crypto.decrypt(userName);
            }
            if (extraE.c().equals(xorDecode("")))
            {
                String company = extraE.o();
                productLicense.company = crypto.decrypt(company);
            }
        }
    }
}

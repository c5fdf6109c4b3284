/*
 * Reads a license XML stream once, builds a cipher from its key element, then decrypts the nested
 * entries into shared stores. loadLicense is the entry point and calls parseLicenseStream only
 * while the static loaded flag is true. The key element creates crypto through initCrypto, so it
 * must come before any encrypted entry: otherwise crypto is still null at the first decrypt call
 * and parsing fails. Plain entries are stored through Container.put, and product elements become
 * product license objects through parseProducts and its three read helpers. Each failure is logged
 * and rethrown as a LicenseException.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

class JintegraLicParser implements Securable
{
    /**
     * Stays null until initCrypto runs; every decrypt call in storeEntry, parseLicenseStream and
     * the read helpers needs it set.
     */
    private JintegraCrypto crypto = null;
    /**
     * Holds the raw content of the key element, which is also the last piece of the cipher key.
     */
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
            IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
            parser.setReader(new StdXMLReader(is));
            // Only direct children of the root are examined here; deeper elements are reached
            // through the inner loop over a matching container element.
            Enumeration root = ((IXMLElement)parser.parse()).enumerateChildren();
            while (root.hasMoreElements()) {
                Object obj = root.nextElement();
                IXMLElement keyE = (IXMLElement)obj;
                // The name checks are separate ifs rather than else-ifs, so one element can match
                // more than one branch.
                if (keyE.getName().equals(xorDecode(""))) {
                    licenseKey = keyE.getContent();
                    initCrypto(licenseKey);
                }
                if (keyE.getName().equals(xorDecode(""))) {
                    serialNumber = keyE.getContent();
                    JintegraHelpers.register(serialNumber);
                }
                if (keyE.getName().equals(xorDecode(""))) {
                    Enumeration licensesE = keyE.enumerateChildren();
                    while (licensesE.hasMoreElements()) {
                        Object licenseObj = licensesE.nextElement();
                        IXMLElement licenseE = (IXMLElement)licenseObj;
                        if (licenseE.getName().equals(xorDecode(""))) {
                            storeEntry(licenseE.getContent(), licenseE.getAttribute(xorDecode(""), ""));
                        }
                        if (licenseE.getName().equals(xorDecode(""))) {
                            String value = licenseE.getContent();
                            // The decrypted value goes through b and then a, and the result
                            // replaces the static JintegraHelpers.serializedLicense.
                            JintegraHelpers.serializedLicense = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(value)));
                        }
                        if (licenseE.getName().equals(xorDecode(""))) {
                            parseProducts(licenseE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JintegraHelpers.logDebug(e);
            // The caught exception is only logged; callers get a LicenseException without it as
            // the cause.
            throw new LicenseException(xorDecode(""));
        }
    }

    protected void loadLicense(String uri, InputStream is)
    {
        try {
            // loaded is static, so reading it through this still reaches the one flag shared by
            // every instance; after one successful parse, later calls on any instance return
            // without reading the stream.
            if (this.loaded)
            {
                parseLicenseStream(uri, is);
                // Cleared only after parseLicenseStream returns normally, so a failed parse leaves
                // the flag true and a later call parses again.
                this.loaded = false;
            }
        }
        catch (Exception e) {
            JintegraHelpers.logDebug(e);
            throw new LicenseException(xorDecode(""));
        }
    }

    private void parseProducts(IXMLElement productE)
    {
        try {
            // The licenses are gathered locally and stored with a single put after the loop, so an
            // exception partway through stores nothing from this call.
            SecureVector productLicenses = new SecureVector();
            Enumeration licensesE = productE.enumerateChildren();
            while (licensesE.hasMoreElements()) {
                Object licenseObj = licensesE.nextElement();
                IXMLElement licenseE = (IXMLElement)licenseObj;

                // Children with any other name are skipped.
                if (!licenseE.getName().equals(xorDecode("")))
                    continue;
                JintegraProductSpecificLicenseImpl productLicense = new JintegraProductSpecificLicenseImpl();
                productLicense.productName = licenseKey;
                productLicense.licenseKey = serialNumber;
                readIdentity(licenseE, productLicense);
                readFeatures(licenseE, productLicense);
                readExtras(licenseE, productLicense);
                // addElement receives this as its first argument together with the license.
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
        // Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
        // every five characters. For example, index 7 gives 7 % 5 = 2, which selects 74. XOR
        // undoes itself, so applying the function twice returns the input.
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
        // An empty attribute value is kept as it is rather than decrypted.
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

        // Every entry is stored under the same key.
        Container.put(xorDecode(""), licenseInfo);
    }

    private void initCrypto(String keyExt)
    {
        JintegraConstants constants = new JintegraConstants();
        // The cipher key joins seven constants, one more decoded piece and keyExt, in this order;
        // changing the order changes the key.
        String key = constants.getConstant(xorDecode(""), this)+ constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this)
                + constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this) + constants.getConstant(xorDecode(""), this)
                + constants.getConstant(xorDecode(""), this) + xorDecode("") + keyExt;
        // Replaces any earlier cipher, so a second key element would change the key for every
        // entry after it.
        this.crypto = new JintegraCrypto(key);
    }

    private void readIdentity(IXMLElement licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        // A missing attribute yields the default passed as the second argument.
        String vendor_name = licenseE.getAttribute(xorDecode(""), "");
        String license_type = licenseE.getAttribute(xorDecode(""), "");

        productLicense.vendorName = vendor_name;
        productLicense.licenseType = license_type;
    }

    private void readFeatures(IXMLElement licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        // readFeatures and readExtras each scan all children of the same license element on their
        // own.
        Enumeration featuresE = licenseE.enumerateChildren();

        while (featuresE.hasMoreElements()) {
            Object featureObj = featuresE.nextElement();
            IXMLElement featureE = (IXMLElement)featureObj;
            if (featureE.getName().equals(xorDecode("")))
            {
                String value = featureE.getContent();
                // The decrypted content of each matching child is passed to parseLicense, in
                // document order.
                productLicense.parseLicense(crypto.decrypt(value));
            }
        }
    }

    private void readExtras(IXMLElement licenseE, JintegraProductSpecificLicenseImpl productLicense)
    {
        Enumeration extrasE = licenseE.enumerateChildren();

        while (extrasE.hasMoreElements()) {
            IXMLElement extraE = (IXMLElement)extrasE.nextElement();
            if (extraE.getName().equals(xorDecode("")))
            {
                String userName = extraE.getContent();
                // If this element appears more than once, the last one wins; the same holds for
                // company.
                productLicense.userName = crypto.decrypt(userName);
            }
            if (extraE.getName().equals(xorDecode("")))
            {
                String company = extraE.getContent();
                productLicense.company = crypto.decrypt(company);
            }
        }
    }
}

/*
 * Decides whether the product may run by reading the installed license list from Container,
 * appending each license's text to the caller's buffer, then choosing one license and applying
 * version, forbidden-class and expiry checks to it. doCheck drives the flow: it first looks for a
 * license matched by user name through findLicense, and if none exists it falls back to
 * findValidLicense, which matches on company text. Rejection is reported by throwing
 * LicenseException, except when the license list cannot be read, where the VM exits instead.
 * Success paths may print a one-time banner through the shared static bannerShown flag, register
 * this checker with ObjectChecker, and on some paths start a daemon thread whose run method ends
 * the VM after two hours.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Banner;
import com.lantelio.jintegra.Version;

import java.io.Serializable;

/**
 * License checker for JIntegra.
 */
class JintegraLicenseChecker extends LicenseChecker implements Securable, Serializable, Runnable
{
    /**
     * Shared by showBanner and showExpiryBanner: it starts true and is cleared after the first
     * banner, so at most one banner is printed per loaded class, whichever method runs first.
     */
    private static boolean bannerShown = true;

    protected JintegraLicenseChecker()
    {
    }

    /**
     * Perform a license check
     * @param ignoredFilePath not used
     * @param name receives the text of every installed license
     * @return true if the license check passed
     */
    public boolean doCheck(StringBuffer ignoredFilePath, StringBuffer name)
    {
        // When LicenseException.alternateFlow is true, every loop over the license list makes its
        // first pass even if size reports zero, and doCheck returns early at the alternateFlow
        // test below.
        boolean alternateFlow = LicenseException.alternateFlow;

        try
        {
            new JintegraLicenseManager();

            // append every installed license to the output buffer
            SecureVector licenses = (SecureVector)Container.getValue(decode(""));
            // The size is read through size(this) on every pass, and license texts are appended in
            // list order with no separator, so three licenses give their three toString results
            // run together.
            for (int i=0; (alternateFlow && i == 0) || i<licenses.size(this); i++)
            {
                JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i);
                name.append(lic.toString());
            }
        }
        catch (Exception ignore)
        {
            // Any exception while reading or casting the license list prints three lines to
            // standard error and exits the VM with status 0, so doCheck never returns in that
            // case.
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        // The user-name lookup re-reads the same Container entry; a null result sends control past
        // this branch to the company-based search further down.
        JintegraProductSpecificLicenseImpl lic = findLicense();
        if (alternateFlow)
        {
            return lic.userName.equals(decode(""));
        }

        if (lic != null)
        {
            // check the version information
            checkVersion(lic);

            // check for forbidden classes
            checkForbiddenClasses(lic);

            // For this license type the expiry result picks the path: when isExpired returns false
            // the expiry banner is shown, the checker registered and the two-hour shutdown thread
            // started before returning true; otherwise a second license from findValidLicense must
            // pass its own user-name, type and expiry tests.
            if (lic.licenseStruct.type.equals(decode("")))
            {
                if (!isExpired(lic.licenseStruct.date, lic.seatCount))
                {
                    // show an expiry banner
                    showExpiryBanner(lic);
                    registerChecker();
                    startShutdownTimer();
                    return true;
                }

                JintegraProductSpecificLicenseImpl validLicense = findValidLicense();
                if (validLicense == null)
                {
                    throw new LicenseException(decode(""));
                }

                if (validLicense.userName.equals(decode("")))
                {
                    throw new LicenseException(decode(""));
                }

                if (validLicense.licenseStruct.type.equals(decode("")))
                {
                    if (isExpired(validLicense.licenseStruct.date, validLicense.seatCount))
                    {
                        throw new LicenseException(decode(""));
                    }

                    // show an expiry banner
                    showExpiryBanner(validLicense);
                    startShutdownTimer();
                    return true;
                }
            }

            // Only this license type prints the informational banner; every license reaching this
            // point, whatever its type, is registered and accepted.
            if (lic.licenseStruct.type.equals(decode("")))
            {
                // Show the informational banner
                showBanner(lic);
            }

            registerChecker();
            return true;
        }

        // no user specific license, check for other matching licenses
        lic = findValidLicense();

        // From here the license came from the company-based search, so no forbidden-class check is
        // made on it; version, user name and expiry are still tested.
        if (lic == null)
        {
            throw new LicenseException(decode(""));
        }

        // check the version information
        checkVersion(lic);

        if (lic.userName.equals(decode("")))
        {
            throw new LicenseException(decode(""));
        }

        if (lic.licenseStruct.type.equals(decode("")))
        {
            if (isExpired(lic.licenseStruct.date, lic.seatCount))
            {
                throw new LicenseException(decode(""));
            }

            // show an expiry banner
            showExpiryBanner(lic);
        }

        registerChecker();
        return true;
    }

    /**
     * Returns the first license, in list order, whose userName equals the decoded constant, or
     * null when none does; with alternateFlow set it returns element 0 without testing it.
     */
    private JintegraProductSpecificLicenseImpl findLicense()
    {
        boolean alternateFlow = LicenseException.alternateFlow;
        SecureVector licenses = (SecureVector)Container.getValue(decode(""));
        for (int i=0; (alternateFlow && i == 0) || i<licenses.size(this); i++)
        {
            JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i);
            if (alternateFlow || lic.userName.equals(decode("")))
            {
                return lic;
            }
        }

        return null;
    }

    private void checkVersion(JintegraProductSpecificLicenseImpl lic)
    {
            // The license is rejected when daysRemaining is below the integer parsed from the
            // start of the product version string: with daysRemaining 2 and a parsed value of 3 it
            // throws, with 3 and 3 it passes.
            int versionMajor = JintegraHelpers.parseLeadingInt(Version.getVersion());
            if (lic.daysRemaining < versionMajor)
            {
                String message = decode("")
                        + lic.licenseStruct.days
                        + decode("")
                        + Version.getVersion()
                        + decode("")
                        + decode("");
                throw new LicenseException(message);
            }
    }

    private void checkForbiddenClasses(JintegraProductSpecificLicenseImpl lic)
    {
        // The probes run only for one license type, compared without case, and are tried in order,
        // so only the first class found is named in the exception.
        if (lic.licenseStruct.type.equalsIgnoreCase(decode(""))) 
        {
            if (hasProbeClassOne())
            {
                throw new LicenseException(decode(""));
            }
            else if (hasProbeClassTwo())
            {
                throw new LicenseException(decode(""));
            }
            else if (hasProbeClassThree())
            {
                throw new LicenseException(decode(""));
            }
        }
    }

    /**
     * Checks whether a probe class is visible to the system class loader.
     */
    private boolean hasProbeClassOne()
    {
        try
        {
            // Passing false as the initialize flag loads the class without running its static
            // initializers, and only the system class loader is searched, so a class visible only
            // to another loader counts as absent.
            Class.forName(decode(""), false
                    , ClassLoader.getSystemClassLoader());
            return true;
        }
        catch (ClassNotFoundException notFoundException)
        {
            return false;
        }
    }

    /**
     * Checks whether a probe class is visible to the system class loader.
     */
    private boolean hasProbeClassTwo()
    {
        try
        {
            Class.forName(decode(""), false
                    , ClassLoader.getSystemClassLoader());
            return true;
        }
        catch (ClassNotFoundException notFoundException)
        {
            return false;
        }
    }

    /**
     * Checks whether a probe class is visible to the system class loader.
     */
    private boolean hasProbeClassThree()
    {
        try
        {
            Class.forName(decode(""), false
                    , ClassLoader.getSystemClassLoader());
            return true;
        }
        catch (ClassNotFoundException notFoundException)
        {
            return false;
        }
    }

    private JintegraProductSpecificLicenseImpl findLicenseByEdition()
    {
        boolean alternateFlow = LicenseException.alternateFlow;
        SecureVector licenses = (SecureVector)Container.getValue(decode(""));
        for (int i=0; (alternateFlow && i == 0) || i<licenses.size(this); i++)
        {
            JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i);
            if (alternateFlow || lic.licenseStruct.type.equals(decode("")))
            {
                return lic;
            }
        }

        return null;
    }

    /**
     * Only licenses whose userName matches one of two decoded names are examined; for those the
     * company field is passed to containsText, and the first accepted license is returned, or null
     * when none passes. captureStack runs before the list is read on every call.
     */
    private JintegraProductSpecificLicenseImpl findValidLicense()
    {
        boolean alternateFlow = LicenseException.alternateFlow;
        captureStack();
        SecureVector licenses = (SecureVector)Container.getValue(decode(""));
        for (int i=0; (alternateFlow && i == 0) || i<licenses.size(this); i++)
        {
            JintegraProductSpecificLicenseImpl lic = (JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i);
            String value;
            if (alternateFlow)
            {
                value = lic.userName;
            }
            else if (lic.userName.equals(decode("")) || lic.userName.equals(decode("")))
            {
                value = lic.company;
            }
            else
            {
                // only licenses with one of the two user names are considered
                continue;
            }

            if (containsText(value))
            {
                // license is valid
                return lic;
            }
        }

        return null;
    }

    private void showBanner(JintegraProductSpecificLicenseImpl lic)
    {
        if (bannerShown)
        {
            System.err.println("\n");
            Banner.printBanner();
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            bannerShown = false;
        }
    }

    private void showExpiryBanner(JintegraProductSpecificLicenseImpl lic)
    {
        if (JintegraLicenseChecker.bannerShown)
        {
            // The day count comes from daysSince on the license date and is computed only when the
            // banner will actually print.
            int days = daysSince(lic.licenseStruct.date);
            System.err.println("\n");
            Banner.printBanner();
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode("") + days + decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            JintegraLicenseChecker.bannerShown = false;
        }
    }

    private void startShutdownTimer()
    {
        try
        {
            // The thread runs this object's run method; marking it daemon lets the VM exit
            // normally before two hours pass, and any Throwable from creating or starting it is
            // swallowed so the license check still succeeds.
            Thread tt = new Thread(this);
            tt.setDaemon(true);
            tt.start();
        }
        catch (Throwable ignore)
        {
        }
    }

    private void registerChecker()
    {
        // Each call passes this instance to a fresh ObjectChecker; it is reached on every
        // successful path except the fallback expiry path inside the first branch, which only
        // starts the shutdown thread.
        ObjectChecker checker = new ObjectChecker();
        checker.verifyObject(this);
    }

    public void run()
    {
        // sleep for two hours, then terminate the VM
        try
        {
            // 1000*60*60*2 is 7,200,000 milliseconds, well inside int range. An interrupt during
            // the sleep lands in the empty catch, so the thread ends and the VM keeps running.
            Thread.sleep(1000*60*60*2);

            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            // The forced exit uses status 0, the same as the exit taken when the license list
            // cannot be read.
            System.exit(0);
        }
        catch (Exception x)
        {
        }
    }

    /**
     * XORs each character with a repeating five-value key
     * @param s the string to decode
     * @return the decoded string
     */
    private static String decode(String s)
    {
        // Each character is XORed with a key chosen by its index modulo 5, so index 7 uses the
        // case 2 key 79; XOR with the same key undoes itself, so applying decode twice returns the
        // input. All keys are below 128, so only the low seven bits of each char can change, and
        // the output keeps the input's length.
        char[] arr = s.toCharArray();
        int size = arr.length;
            for (int a=0; a<size; a++)
            {
                byte key;
                switch (a % 5)
                {
                    case 0:
                        key = 86*1;
                        break;
                    case 1:
                        key = 32*1;
                        break;
                    case 2:
                        key = 79*1;
                        break;
                    case 3:
                        key = 53*1;
                        break;
                    default:
                        key = 22*1;
                        break;
                }
                arr[a] = (char) (arr[a] ^ key);
            }

        return new String(arr);
    }
}

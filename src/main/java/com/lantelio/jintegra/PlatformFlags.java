/*
 * Exposes typed configuration lookups backed by one PropertySource, which Manager.get returns when
 * given the PropertySource interface and the SystemPropertySource class. Each accessor builds its
 * key with decodeString and passes it to one of four helpers. hasProperty reports only presence,
 * getIntProperty and getLongProperty parse the value and fall back to a default, and getProperty
 * returns the raw string or null. The source is fetched once during class initialization and
 * shared by every call.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;
import com.lantelio.spi.SystemPropertySource;

/**
 * This class is responsible for retrieving property values.
 */
class PlatformFlags {

    /**
     * Static fields initialize in textual order, so managerClass and propertySourceClass are still
     * null here and are assigned by these expressions; their later declarations carry no
     * initializer, so they leave those values in place.
     */
    private static PropertySource propertySource = (PropertySource) Manager.get(
                                                           PlatformFlags.managerClass == null ? (PlatformFlags.managerClass = PropertySource.class) : PlatformFlags.managerClass,
                                                           PlatformFlags.propertySourceClass ==
                                                           null ? (PlatformFlags.propertySourceClass = SystemPropertySource.class) :
                                                           PlatformFlags.propertySourceClass);
    static Class managerClass;
    static Class propertySourceClass;

    static String readLabel() {
        return getProperty(decodeString(""));
    }

    static boolean isTraceEnabled() {
        return hasProperty(decodeString(""));
    }

    static boolean isCacheEnabled() {
        return hasProperty(decodeString(""));
    }


    static boolean isDebugEnabled() {
        return hasProperty(decodeString(""));
    }

    static boolean isLoggingEnabled() {
        return hasProperty(decodeString(""));
    }


    static int readRetryCount() {
        return getIntProperty(decodeString(""), -1);
    }

    static int readPoolSize() {
        return getIntProperty(decodeString(""), -1);
    }

    static long readTimeoutMillis() {
        // The value is parsed as an int and widened to long, so a value beyond the int range falls
        // back to 0.
        return getIntProperty(decodeString(""), 0);
    }

    static int readBufferSize() {
        return getIntProperty(decodeString(""), 0);
    }

    static long readIntervalMillis() {
        // Defaults to 300000 when the property is unset or cannot be parsed.
        return getIntProperty(decodeString(""), 300000);
    }

    static String readHostName() {
        return getProperty(decodeString(""));
    }

    static boolean isSecureEnabled() {
        return hasProperty(decodeString(""));
    }

    static int readThreadLimit() {
        return getIntProperty(decodeString(""), 20);
    }

    static boolean isStrictMode() {
        return hasProperty(decodeString(""));
    }

    static boolean isAutoReconnect() {
        return hasProperty(decodeString(""));
    }


    static boolean isVerbose() {
        return hasProperty(decodeString(""));
    }

    static boolean isSilent() {
        return hasProperty(decodeString(""));
    }

    static boolean isReleaseDelayed() {
        return hasProperty(decodeString(""));
    }

    /**
     * A port of -1 is replaced by a random one before the configured value is consulted.
     */
    static int resolvePort(int port) {
        if (port == -1) {
            // Math.random() lies in [0, 1), so the random port falls between 1025 and 4024; a draw
            // of 0.5 gives 1025 + 1500 = 2525.
            port = (int) (1025.0 + Math.random() * 3000.0);
        }
        // A set, parsable property wins over both the given port and the random one; otherwise the
        // port from above is kept.
        port = getIntProperty(decodeString(""), port);
        return port;
    }

    static boolean isRetryAllowed() {
        return hasProperty(decodeString(""));
    }

    static String readUserName() {
        return getProperty(decodeString(""));
    }

    static int readMaxSize() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isPooled() {
        return hasProperty(decodeString(""));
    }

    static boolean isAsync() {
        return hasProperty(decodeString(""));
    }

    static boolean isLazy() {
        return hasProperty(decodeString(""));
    }

    static String readFilePath() {
        return getProperty(decodeString(""));
    }

    static int readCount() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isMonitored() {
        return hasProperty(decodeString(""));
    }

    static boolean isSynchronized() {
        return hasProperty(decodeString(""));
    }

    static boolean isPersistent() {
        return hasProperty(decodeString(""));
    }

    static boolean isReadOnly() {
        return hasProperty(decodeString(""));
    }


    static boolean useMainThreadGroup() {
        return hasProperty(decodeString(""));
    }

    static String getNtlmCredentials() {
        return getProperty(decodeString(""));
    }

    static boolean isMainThreadGroupEnabled() {
        return hasProperty(decodeString(""));
    }

    /**
     * Read with Long.parseLong, defaulting to 60000 when the property is unset or cannot be
     * parsed.
     */
    static long getIdleThreadTimeout() {
        return getLongProperty(decodeString(""), 60000L);
    }

    static boolean prefetchEnumerations() {
        return hasProperty(decodeString(""));
    }

    static boolean hideFromDebugger() {
        return hasProperty(decodeString(""));
    }

    static boolean debugOutput() {
        return hasProperty(decodeString(""));
    }

    static boolean doNotLockCom() {
        return hasProperty(decodeString(""));
    }

    static boolean useLegacyUuidFormat() {
        return hasProperty(decodeString(""));
    }

    /**
     * The key is a fixed prefix followed by name, and the part of the value up to the index that
     * indexOf finds is parsed. Unlike getIntProperty, a bad number here throws
     * NumberFormatException; an unset property yields 0.
     */
    static int readLeadingInt(String name) {
        final String value = getProperty(decodeString("") + name);
        if (value != null) {
            return Integer.parseInt(value.substring(0, value.indexOf("")));
        }
        return 0;
    }

    /**
     * Counterpart of readLeadingInt that parses the part after that index, skipping one character,
     * and yields 0 when the property is unset.
     */
    static int readTrailingInt(String name) {
        final String value = getProperty(decodeString("") + name);
        if (value != null) {
            return Integer.parseInt(value.substring(value.indexOf("") + 1));
        }
        return 0;
    }

    /**
     * The second key is read only when the first is unset, so a first key set to any value, even a
     * blank one, hides the second.
     */
    static String readFallbackString() {
        String value = getProperty(decodeString(""));
        if (value != null) {
            return value;
        }
        return getProperty(decodeString(""));
    }


    static int readIndex() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isDefaultAllowed() {
        return hasProperty(decodeString(""));
    }

    static long readSeed() {
        return getLongProperty(decodeString(""), 0L);
    }

    static boolean isBatchMode() {
        return hasProperty(decodeString(""));
    }

    static boolean isLocked() {
        return hasProperty(decodeString(""));
    }

    static boolean isTracked() {
        return hasProperty(decodeString(""));
    }

    static boolean isNotified() {
        return hasProperty(decodeString(""));
    }

    private static String getProperty(String name) {
        return propertySource.getStringProperty(name);
    }

    /**
     * Catching Throwable covers NumberFormatException, so "abc" or an out-of-range value returns
     * defaultValue just as an unset key does; any failure from the property source is absorbed the
     * same way.
     */
    private static int getIntProperty(String name, int defaultValue) {
        try {
            final String property = getProperty(name);
            if (property != null) {
                return Integer.parseInt(property);
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    private static long getLongProperty(String name, long defaultValue) {
        try {
            final String property = getProperty(name);
            if (property != null) {
                return Long.parseLong(property);
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    /**
     * Presence alone counts, so a property set to "false" still makes this return true.
     */
    private static boolean hasProperty(String name) {
        return getProperty(name) != null;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Reverses the XOR masking applied to string constants.
     */
    private static String decodeString(String in) {
        // Same cycling XOR as the other decoder in this package but with its own five keys; an
        // input of n chars gives n chars, each changed only by the key for its index mod 5.
        char[] b = in.toCharArray();
        for (int i = 0, n = b.length; i < n; ++i) {
            char key;
            switch (i % 5) {
                case 0: {
                    key = 25;
                    break;
                }
                case 1: {
                    key = 118;
                    break;
                }
                case 2: {
                    key = 75;
                    break;
                }
                case 3: {
                    key = 72;
                    break;
                }
                default: {
                    key = 31;
                    break;
                }
            }
            b[i] = (char) (b[i] ^ key);
        }
        return new String(b);
    }
}

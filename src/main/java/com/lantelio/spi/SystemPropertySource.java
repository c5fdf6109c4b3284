package com.lantelio.spi;

/**
 * The default {@link PropertySource}: the JVM's system properties. A blank
 * name is a property that is not set.
 */
public class SystemPropertySource implements PropertySource {
    public String getStringProperty(String name) {
        return System.getProperties().getProperty(name);
    }
}

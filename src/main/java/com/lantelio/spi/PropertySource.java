package com.lantelio.spi;

/**
 * Source of the runtime's configuration properties.
 */
public interface PropertySource {
    /**
     * @return the value, or null when the property is not set
     */
    String getStringProperty(String name);
}

package com.lantelio.spi;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the implementation of a service: a provider registered for the
 * service interface, else the default implementation the caller names.
 */
public final class Manager {

    private Manager() {
    }

    /**
     * @param key the service; when it is an interface, a registered provider is asked for first
     * @param defaultImpl the implementation to create otherwise
     * @return an instance, or null when none can be made
     */
    public static Object get(Class key, Class defaultImpl) {
        try {
            if (key.isInterface()) {
                // The first registered provider wins; any others are ignored.
                Iterator providers = ServiceLoader.load(key).iterator();
                if (providers.hasNext()) {
                    return providers.next();
                }
            }
            Constructor c = defaultImpl.getDeclaredConstructor(new Class[0]);
            // Lets a default implementation with a non-public no-argument constructor be used.
            c.setAccessible(true);
            return c.newInstance(new Object[0]);
        } catch (Throwable t) {
            return null;
        }
    }
}

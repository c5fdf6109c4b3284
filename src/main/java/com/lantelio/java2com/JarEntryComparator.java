/*
 * Sorts JarEntry objects by entry name in case-sensitive String order. Any other argument type
 * makes compare throw ClassCastException.
 */
package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;

class JarEntryComparator implements Comparator {
    private final ClassTreeViewPanel panel;

    JarEntryComparator(ClassTreeViewPanel tv) {
        panel = tv;
    }

    public int compare(Object o1, Object o2) {
        JarEntry entry1 = (JarEntry)o1;
        JarEntry entry2 = (JarEntry)o2;

        return entry1.getName().compareTo(entry2.getName());
    }
}

package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;

class JarEntryComparator implements Comparator {
    private final ClassTreeViewPanel panel;

    JarEntryComparator(ClassTreeViewPanel tv) {
        panel = tv;
    }

    public int compare(Object o1, Object o2) {
        JarEntry o11 = (JarEntry)o1;
        JarEntry o22 = (JarEntry)o2;

        return o11.getName().compareTo(o22.getName());
    }
}

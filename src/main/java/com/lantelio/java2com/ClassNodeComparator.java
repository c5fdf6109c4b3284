/*
 * Orders ComWrapperGenerator objects by the fully qualified name of the class each one wraps, so
 * MappingDialog can list classes alphabetically. The order comes from String.compareTo, which is
 * case-sensitive.
 */
package com.lantelio.java2com;

import java.util.Comparator;

class ClassNodeComparator implements Comparator {
    private final MappingDialog dialog;

    ClassNodeComparator(MappingDialog dialog) {
        this.dialog = dialog;
    }

    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof ComWrapperGenerator) ||
            !(o2 instanceof ComWrapperGenerator))
            return -1;

        ComWrapperGenerator n1 = (ComWrapperGenerator)o1;
        ComWrapperGenerator n2 = (ComWrapperGenerator)o2;

        String name1 = n1.wrappedClass.getName();
        String name2 = n2.wrappedClass.getName();

        return name1.compareTo(name2) ;
    }
}

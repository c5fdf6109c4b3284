package com.lantelio.java2com;

import java.util.Comparator;

class ClassNodeComparator implements Comparator {
    private final MappingDialog dialog;

    ClassNodeComparator(MappingDialog dialog) {
        this.dialog = dialog;
    }

    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof ClassEntry) ||
            !(o2 instanceof ClassEntry))
            return -1;

        ClassEntry n1 = (ClassEntry)o1;
        ClassEntry n2 = (ClassEntry)o2;

        String name1 = n1.wrappedClass.getName();
        String name2 = n2.wrappedClass.getName();

        return name1.compareTo(name2) ;
    }
}

package com.lantelio.java2com;

import java.util.Collections;
import java.util.Vector;

/**
 * A class of the mapping dialog with its methods and fields, sorted by name.
 */
class ClassNode {

    ComWrapperGenerator entry;
    Vector members = new Vector(); // of java.lang.reflect.Member

    ClassNode(ComWrapperGenerator entry) {
        this.entry = entry;
        members.addAll(entry.getMethods());
        members.addAll(entry.getFields());
        // Sorted once, here; members added to the vector later stay where they are put.
        Collections.sort(members, new MemberNameComparator(this));
    }
}

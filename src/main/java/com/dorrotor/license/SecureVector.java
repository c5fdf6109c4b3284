/*
 * Wraps a Vector so that every access takes a caller object, which must implement Securable.
 * Otherwise checkOwner throws a RuntimeException before the list is touched. The constructors
 * mirror Vector's capacity options.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

class SecureVector {
    private Vector items = null;
 
    protected SecureVector() {
        items = new Vector();
    }

    protected SecureVector(int initialCapacity) {
        items = new Vector(initialCapacity);
    }

    /**
     * A capacityIncrement of 0 or less makes the Vector double its capacity when it is full.
     */
    protected SecureVector(int initialCapacity, int capacityIncrement) {
        items = new Vector(initialCapacity, capacityIncrement);
    }

    protected int size(Object obj) {
        checkOwner(obj);
        return items.size();
    }

    protected boolean isEmpty(Object obj) {
        checkOwner(obj);
        return items.isEmpty();
    }

    protected Enumeration elements(Object obj) {
        checkOwner(obj);
        return items.elements();
    }

    /**
     * An index out of range throws ArrayIndexOutOfBoundsException from the Vector, after the owner
     * check has passed.
     */
    protected Object elementAt(Object obj, int index) {
        checkOwner(obj);
        return items.elementAt(index);
    }

    protected void addElement(Object obj, Object item) {
        checkOwner(obj);
        items.addElement(item);
    }

    /**
     * A null caller fails the instanceof test, so it is rejected as well.
     */
    private void checkOwner(Object obj) {
        if (!(obj instanceof Securable)) {
            String temp  = decode("");
            throw new RuntimeException(temp);
        }
    }

    /**
     * XORs each character with a key chosen by index mod 5; applying it twice restores the input.
     */
    private static String decode(String s)
    {
      char p[] = s.toCharArray();
      int i = 0;
      for(int j = p.length; i < j; i++)
      {
        char _tmp = p[i];
        switch(i % 5) {
          case 0: p[i] = (char)(_tmp ^ 0x37);
            break;
          case 1: p[i] = (char)(_tmp ^ 0x22);
            break;
          case 2: p[i] = (char)(_tmp ^ 0x19);
            break;
          case 3: p[i] = (char)(_tmp ^ 0x34);
            break;
          default: p[i] = (char)(_tmp ^ 0x11);
            break;
        }
      }
      return new String(p);
    }
}

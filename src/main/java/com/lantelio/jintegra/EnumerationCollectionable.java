/*
 * Adapts a java.util.Enumeration to the Collectionable contract. canHandle claims any Enumeration
 * and keeps it, and _NewEnum then hands that same enumeration back; Item, Add, Count and Remove
 * always throw UnsupportedOperationException.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A java.util.Enumeration as a _Collection that can only be walked, once.
 */
public class EnumerationCollectionable implements Collectionable {

    private Enumeration enumeration;

    /**
     * Keeps the accepted object as a side effect, so _NewEnum returns whichever Enumeration was
     * accepted last.
     */
    public boolean canHandle(Object object) {
        if (object instanceof Enumeration) {
            enumeration = (Enumeration) object;
            return true;
        }
        return false;
    }

    public Object Item(Object index) {
        throw new UnsupportedOperationException();
    }

    public void Add(Object item, Object key, Object before, Object after) {
        throw new UnsupportedOperationException();
    }

    public int Count() {
        throw new UnsupportedOperationException();
    }

    public void Remove(Object index) {
        throw new UnsupportedOperationException();
    }

    public Enumeration _NewEnum() {
        return enumeration;
    }
}

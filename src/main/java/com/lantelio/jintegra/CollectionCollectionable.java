/*
 * Adapts a java.util.Collection to the _Collection calls; canHandle must accept an object first,
 * since every other method works on the collection it stored.
 */
package com.lantelio.jintegra;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * A java.util.Collection (a Vector, a List, ...) as a _Collection; items count from 1.
 */
public class CollectionCollectionable implements Collectionable {

    private Collection collection;

    public boolean canHandle(Object object) {
        if (object instanceof Collection) {
            collection = (Collection) object;
            return true;
        }
        return false;
    }

    public Object Item(Object index) {
        // Converts the 1-based index: Item(1) reads element 0, and a collection that is not a List
        // fails the cast.
        return ((List) collection).get(((Number) index).intValue() - 1);
    }

    /**
     * key, before and after are ignored; the item goes wherever the collection's add puts it.
     */
    public void Add(Object item, Object key, Object before, Object after) {
        collection.add(item);
    }

    public int Count() {
        return collection.size();
    }

    public void Remove(Object index) {
        ((List) collection).remove(((Number) index).intValue() - 1);
    }

    public Enumeration _NewEnum() {
        return new IteratorEnumeration(collection.iterator());
    }
}

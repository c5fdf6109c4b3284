package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java collection as a COM _Collection: the object that takes the
 * interface's calls for it, once canHandle has accepted it.
 */
public interface Collectionable {

    /**
     * @return whether this can stand for the object; if so, it does from now on
     */
    boolean canHandle(Object collection);

    Object Item(Object index);

    /**
     * Follows the _Collection Add signature; an implementation may ignore key, before and after.
     */
    void Add(Object item, Object key, Object before, Object after);

    int Count();

    void Remove(Object index);

    Enumeration _NewEnum();
}

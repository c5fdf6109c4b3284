/*
 * Maps keys to values by reference identity. Keys are hashed with System.identityHashCode and
 * compared with ==, so equal but distinct keys are separate entries. Entries live in chained
 * buckets of a table that starts with 101 slots and grows once it is three quarters full. Every
 * non-private operation synchronizes on the instance, and elements and keys enumerate a copy of
 * the bucket array rather than the live one.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A table keyed by object identity: the exported objects, by target.
 */
final class JHashtable {

    private HashEntry[] table = new HashEntry[101];
    private int count;

    private int indexOf(int hash) {
        // Clearing the sign bit keeps a negative identity hash from producing a negative index.
        return (hash & 0x7fffffff) % table.length;
    }

    synchronized Object get(Object key) {
        int hash = System.identityHashCode(key);
        for (HashEntry e = table[indexOf(hash)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    synchronized Object put(Object key, Object value) {
        // Removing any old entry first keeps each key in the table once and lets put return the
        // previous value; count drops before the capacity check.
        Object old = remove(key);
        // The table grows before inserting. With 101 slots it rehashes once count reaches 75 (101
        // * 3 / 4 in integer math).
        if (count >= table.length * 3 / 4) {
            rehash();
        }
        HashEntry e = new HashEntry();
        e.hash = System.identityHashCode(key);
        e.key = key;
        e.value = value;
        int index = indexOf(e.hash);
        e.next = table[index];
        table[index] = e;
        count++;
        return old;
    }

    synchronized Object remove(Object key) {
        int hash = System.identityHashCode(key);
        int index = indexOf(hash);
        for (HashEntry e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev == null) {
                    table[index] = e.next;
                } else {
                    prev.next = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    private void rehash() {
        HashEntry[] old = table;
        // The new length is double plus one (101, then 203, then 407), so it stays odd.
        table = new HashEntry[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++) {
            for (HashEntry e = old[i]; e != null;) {
                HashEntry next = e.next;
                // indexOf now reads the new table's length, so the stored hash is reused without
                // calling identityHashCode again.
                int index = indexOf(e.hash);
                e.next = table[index];
                table[index] = e;
                e = next;
            }
        }
    }

    synchronized int size() {
        return count;
    }

    /**
     * Enumerates a snapshot, so that entries may be removed meanwhile.
     */
    synchronized Enumeration elements() {
        return new HashEntryEnumerator(snapshot(), false);
    }

    synchronized Enumeration keys() {
        return new HashEntryEnumerator(snapshot(), true);
    }

    private HashEntry[] snapshot() {
        HashEntry[] copy = new HashEntry[table.length];
        for (int i = 0; i < table.length; i++) {
            copy[i] = table[i] == null ? null : (HashEntry) table[i].clone();
        }
        return copy;
    }
}

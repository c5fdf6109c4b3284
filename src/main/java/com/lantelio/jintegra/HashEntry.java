/*
 * A hash chain node whose clone copies every following node recursively while sharing the key and
 * value objects.
 */
package com.lantelio.jintegra;

class HashEntry {
  int hash;
  Object key;
  Object value;
  HashEntry next;

  protected Object clone() {
    HashEntry hashEntry = new HashEntry();
    hashEntry.hash = hash;
    hashEntry.key = key;
    hashEntry.value = value;
    hashEntry.next = next != null ? (HashEntry)next.clone() : null;
    return hashEntry;
  }
}

/*
 * Enumerates either the keys or the values of a chained HashEntry table, walking the buckets from
 * the last index down and following each bucket's next links. hasMoreElements parks the next node
 * in current; nextElement returns that node and moves along the chain.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashEntryEnumerator implements Enumeration {
  boolean keys;
  int index;
  HashEntry[] table;
  HashEntry current;

  HashEntryEnumerator(HashEntry[] arrhashEntry, boolean bl) {
    table = arrhashEntry;
    keys = bl;
    // Starts one past the last bucket, because every probe decrements before it reads.
    index = arrhashEntry.length;
  }

  public boolean hasMoreElements() {
    if (current != null) {
      return true;
    }
    do {
      // Example: with table length 3 and only bucket 1 holding A then B, the probes hit 2 and then
      // 1, yielding A and B; the next call probes 0, leaves index at -1 and returns false.
      if (index-- <= 0) {
        return false;
      }
    } while ((current = this.table[index]) == null);
    return true;
  }

  public Object nextElement() {
    // Lets nextElement find the next node itself, so it works without a prior hasMoreElements
    // call.
    if (current == null) {
      while (index-- > 0 && (current = table[index]) == null) {
      }
    }
    if (current != null) {
      HashEntry hashEntry = current;
      current = hashEntry.next;
      return keys ? hashEntry.key : hashEntry.value;
    }
    // Thrown once every bucket has been probed and no node remains.
    throw new NoSuchElementException(HashEntryEnumerator.decodeString(""));
  }

  private static String decodeString(String string) {
    char[] arrc = string.toCharArray();
    int n = arrc.length;
    int n2 = 0;
    while (n2 < n) {
      int n3 = n2++;
      int n4 = n3 % 5;
      switch (n4) {
        case 0: {
          arrc[n3] = (char)(arrc[n3] ^ 30);
          break;
        }
        case 1: {
          arrc[n3] = (char)(arrc[n3] ^ 101);
          break;
        }
        case 2: {
          arrc[n3] = (char)(arrc[n3] ^ 31);
          break;
        }
        case 3: {
          arrc[n3] = (char)(arrc[n3] ^ 115);
          break;
        }
        default: {
          arrc[n3] = (char)(arrc[n3] ^ 41);
        }
      }
    }
    return new String(arrc);
  }
}

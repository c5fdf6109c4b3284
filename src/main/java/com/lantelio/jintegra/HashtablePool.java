/*
 * Keeps 21 preallocated Hashtables for reuse. newHashtable hands out the first free one and
 * records its slot in the static hashindex, which the caller must read before any other
 * newHashtable call and pass back to releaseHashtable. releaseHashtable then clears the table and
 * frees its slot.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;

final class HashtablePool {
  static final int POOL_SIZE = 21;
  public static int hashindex;
  static Hashtable[] tables;
  static boolean[] available;

  static {
    tables = new Hashtable[21];
    available = new boolean[21];
    int n = 0;
    while (n < 21) {
      HashtablePool.tables[n] = new Hashtable();
      HashtablePool.available[n] = true;
      ++n;
    }
  }

  public static Hashtable newHashtable() {
    int n = 0;
    while (n < 21) {
      if (!available[n]) {
        ++n;
        continue;
      }
      available[n] = false;
      HashtablePool.hashindex = n;
      return tables[n];
    }
    // pool exhausted: hand out an unpooled table
    HashtablePool.hashindex = -1;
    return new Hashtable();
  }

  public static void releaseHashtable(Hashtable hashtable, int n) {
    // A slot of -1 marks an unpooled table, which is simply left alone.
    if (n < 0) {
      return;
    }
    hashtable.clear();
    HashtablePool.available[n] = true;
  }
}

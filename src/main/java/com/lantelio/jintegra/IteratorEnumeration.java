/*
 * Adapts an Iterator to Enumeration by passing both calls straight through, so exhaustion raises
 * whatever the iterator's next throws.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Iterator;

class IteratorEnumeration implements Enumeration {
  private Iterator iterator;

  IteratorEnumeration(Iterator iterator) {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return iterator.hasNext();
  }

  public Object nextElement() {
    return iterator.next();
  }
}

package com.lantelio.jintegra;

/**
 * Simple log of objects to prevent duplicates in a list.
 * Not thread safe.
 */
class UniqueObjectList {
  private static final int GROWTH_STEP = 64;
  Object[] elements = new Object[GROWTH_STEP];
  int size = 0;

  void addIfAbsent(Object obj) {
    int i = 0;
    for (; i<size; ++i) if (elements[i]==obj) return;
    if (this.size==elements.length) {
      Object[] ne = this.elements;
      this.elements = new Object[this.elements.length + GROWTH_STEP];
      System.arraycopy(ne,0, this.elements,0, ne.length);
    }
    elements[size++] = obj;
  }
}

/*
 * Holds a mutable integer total; add and subtract change it in place and return this, so calls can
 * be chained.
 */
package com.lantelio.jintegra;

class Accumulator {
  int total = 0;

  Accumulator(int n) {
    total = n;
  }

  Accumulator add(int n) {
    total += n;
    return this;
  }

  Accumulator subtract(int n) {
    total -= n;
    return this;
  }

  public String toString() {
    return "" + total;
  }
}

package com.lantelio.jintegra;

/**
 * A typed interface, called through its vtable.
 */
public interface Adder {
    int add(int a, int b);

    int addPair(Pair p);

    class Pair {
        public int a;
        public int b;
    }
}

package com.lantelio.jintegra;

/**
 * An event interface: Calc is its source.
 */
public interface ShapeListener extends java.util.EventListener {
    /**
     * Calc fires this with what changed and a size.
     */
    void shapeChanged(String what, int size);
}

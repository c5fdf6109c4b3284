package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The sink proxy that the java2com tool would generate: it passes the events
 * it is given on to a COM sink.
 */
public class ShapeListenerProxy extends Dispatch implements ShapeListener {

    public ShapeListenerProxy(Object objRef) throws IOException {
        super(objRef);
    }

    public void shapeChanged(String what, int size) {
        try {
            invoke("shapeChanged", new Object[] {what, new Integer(size)});
        } catch (IOException e) {
            // shapeChanged cannot throw IOException, so it is rethrown unchecked, keeping only its
            // text.
            throw new IllegalStateException(e.toString());
        }
    }
}

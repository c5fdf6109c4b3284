/*
 * Gets the IConnectionPointContainer interface of a remote object in its constructor and hands out
 * a ConnectionPoint for each event interface UUID. Each point is cached in a Hashtable, so later
 * lookups for the same UUID reuse one remote reference. release frees the container reference and
 * every cached point, then drops the cache. finalize only clears local state.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer {

    private StdObjRef objRef;

    private Hashtable connectionPoints = new Hashtable();

    /**
     * No remote release happens here; only the local fields and the cache are cleared.
     */
    protected void finalize() throws Throwable {
        Log.log(3, xorDecode(""));
        super.finalize();
        objRef = null;
        if (connectionPoints != null) {
            connectionPoints.clear();
            connectionPoints = null;
        }
    }

    /**
     * This leaves objRef and connectionPoints null, so any later call on this object, including a
     * second release, throws NullPointerException.
     */
    public void release(AuthInfo authInfo) {
        objRef.release(authInfo);
        objRef = null;
        Enumeration keys = connectionPoints.elements();
        while (keys.hasMoreElements()) {
            ((ConnectionPoint) keys.nextElement()).release(authInfo);
        }
        connectionPoints.clear();
        connectionPoints = null;
    }

    ConnectionPointContainer(StdObjRef objRef, AuthInfo authInfo)
            throws IOException {
        this.objRef = objRef.queryInterface(ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        // A null result means the remote object lacks the interface, and this is reported as a
        // ClassCastException.
        if (this.objRef == null) {
            throw new ClassCastException(Messages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
        }
    }

    ConnectionPoint getConnectionPoint(Uuid uuid, AuthInfo authInfo)
            throws IOException {
        //check cache
        ConnectionPoint cp = (ConnectionPoint) connectionPoints.get(uuid);
        if (cp != null) {
            return cp;
        }
        // On a cache miss the remote FindConnectionPoint call runs first. If it throws, nothing is
        // cached and the next call tries again.
        FindConnectionPoint finder = new FindConnectionPoint(uuid);
        objRef.invoke(finder, ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        StdObjRef cpRef = finder.getConnectionPointRef();
        cp = new ConnectionPoint(cpRef);
        //save in cache
        connectionPoints.put(uuid, cp);
        return cp;
    }

    // Decodes a string stored with a rotating XOR key.
    private static String xorDecode(String value) {
        // Applies a five-key rotating XOR by character position; an empty input returns an empty
        // string.
        char c[] = value.toCharArray();
        int key = 20;
        int index = 0;
        for (int i = 0, l = c.length; i < l; i++) {
            switch (index++ % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = '-';
                    break;
                default:
                    key = 1;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c);
    }

}

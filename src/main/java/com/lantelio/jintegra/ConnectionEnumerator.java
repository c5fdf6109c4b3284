/*
 * Wraps an object reference narrowed to the IID_IENUM_CONNECTIONS interface by the constructor.
 * release sends an ObjRefArrayRequest sized by n through invoke and returns the request's objrefs
 * vector.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionEnumerator {
  private StdObjRef objRef;

  StdObjRef getObjRef() {
    return objRef;
  }

  ConnectionEnumerator(StdObjRef stdObjRef, AuthInfo authInfo) throws IOException {
    objRef = stdObjRef.queryInterface(ComConstants.IID_IENUM_CONNECTIONS, authInfo);
  }

  java.util.Vector release(int n, AuthInfo authInfo) throws IOException {
    ObjRefArrayRequest objRefArrayRequest = new ObjRefArrayRequest(n);
    objRef.invoke(objRefArrayRequest, ComConstants.IID_IENUM_CONNECTIONS, authInfo);
    return objRefArrayRequest.objrefs;
  }
}

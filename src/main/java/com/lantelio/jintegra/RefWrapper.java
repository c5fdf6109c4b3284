package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Wraps a DispatchRegistry and forwards calls to it.
 */
class RefWrapper {

    /**
     * The registry the calls are forwarded to.
     */
    private DispatchRegistry refSource;

    RefWrapper(DispatchRegistry refSource) {
        this.refSource = refSource;
    }

    /**
     * Forwards to the registry's collectRefs.
     *
     * @param ipid the object to collect references for.
     * @param demArshList filled in by the registry.
     * @param may filled in by the registry.
     * @return the registry's result.
     */
    int marshalRefs(Object ipid, long demArshList[], StdObjRef may[])
            throws IOException {
        return refSource.collectRefs(ipid, demArshList, may);
    }

    int count() {
        return refSource.dispatchById.size();
    }

    void releaseRef(Object ipid) {
        refSource.removeEnumeration(ipid);
    }

}

package com.lantelio.jintegra;

/**
 * Releases references to COM objects, and tells listeners of Java objects that
 * COM clients no longer reference.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Releases the COM object behind a proxy, a Dispatch or an object reference.
     */
    public static void release(Object object) {
        // A generated proxy is unwrapped to its Dispatch first, so both are released the same way.
        if (object instanceof RemoteObjRef) {
            object = ((RemoteObjRef) object).getJintegraDispatch();
        }
        // Any other object, null included, is ignored.
        if (object instanceof Dispatch) {
            ((Dispatch) object).release();
        } else if (object instanceof StdObjRef) {
            ((StdObjRef) object).release(null);
        }
    }

    /**
     * Releases every reference this JVM holds on COM objects.
     */
    public static void releaseAll() {
        // Shutting down every OXID resolver is what releases the remaining references.
        RemoteOxidResolver.shutdownAll();
    }

    public static void addUnreferencedListener(Unreferenced listener) {
        UnreferencedNotifier.addListener(listener);
    }

    /**
     * Installs the checker asked before any Java object is handed to COM; once only.
     */
    public static void setExportChecker(ObjectExportChecker checker) {
        ProxyRegistry.setExportChecker(checker);
    }
}

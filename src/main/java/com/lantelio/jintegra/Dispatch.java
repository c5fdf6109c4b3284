package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.dorrotor.license.LicenseFactory;
import com.lantelio.spi.Executor;
import com.lantelio.spi.License;

import java.io.IOException;
import java.net.InetAddress;
import java.security.AccessController;
import java.util.Hashtable;

/**
 * A COM object, called through its IDispatch by member name, or through its
 * typed interfaces by vtable index; the base of the proxies that the java2com
 * tool generates. Its class also starts the runtime, behind the licence check.
 */
public class Dispatch
{
    // Control-flow switches of the runtime's code; every one of them is off.
    static final boolean altFlow = false;
    static final boolean flowFlag = false;
    static final boolean controlFlag = false;
    static final boolean globalFlag = false;
    static final boolean debug = false;
    static final boolean skipFirstCheck = false;
    static final boolean legacyFlag = false;
    static final boolean alternateMode = false;

    /**
     * The wFlags values of IDispatch::Invoke.
     */
    static final long DISPATCH_METHOD = 1, DISPATCH_PROPERTYGET = 2, DISPATCH_PROPERTYPUT = 4;
    /**
     * The named-argument id that marks the value of a property put.
     */
    static final int DISPID_PROPERTYPUT = -3;

    static Executor executor;
    /**
     * Guarded by startExecutor's lock, so the hook is added once even if the executor is started
     * again.
     */
    private static boolean shutdownHookAdded;
    /** Set once the in-process (native COM) start succeeded. */
    static boolean nativeMode;

    StdObjRef objRef;
    AuthInfo authInfo;
    private Hashtable dispids = new Hashtable();    // member name -> Integer DISPID
    private Hashtable interfaces = new Hashtable(); // Uuid -> StdObjRef
    private ConnectionPointContainer connectionPoints;
    private Hashtable cookies = new Hashtable();    // [event IID, listener] -> Long cookie of its connection

    /**
     * The executor; the first to ask starts the runtime, which checks the licence.
     */
    static Executor getExecutor()
    {
        // The first caller runs the start-up with this library's own privileges, so callers need
        // none of their own.
        if (executor == null)
            AccessController.doPrivileged(new ExecutorInitAction());
        return executor;
    }

    static void setExecutor(Executor e)
    {
        executor = e;
    }

    static synchronized void startExecutor()
    {
        // Starts the executor on every call; the shutdown hook is added only on the first.
        executor.start();
        if (!shutdownHookAdded)
        {
            Runtime.getRuntime().addShutdownHook(new ShutdownHook());
            shutdownHookAdded = true;
        }
    }

    /**
     * Starts the runtime: asks the licence SPI for the runtime's licence and checks it.
     */
    static synchronized void initRuntime()
    {
        License license;
        try
        {
            license = LicenseFactory.getLicense(Dispatch.class);
        }
        catch (LicenseException e)
        {
            // The licence error is rethrown with this runtime's message in front.
            throw new LicenseException(Messages.NO_LICENSE + e.getMessage());
        }
        if (license == null)
            throw new LicenseException(Messages.NO_SPI_LICENSE);
        // A false result throws; the two buffers are not read afterwards.
        if (!license.check(true, new StringBuffer(), new StringBuffer()))
            throw new LicenseException(Messages.BAD_LICENSE);
    }

    static boolean isNativeMode()
    {
        return nativeMode;
    }

    /**
     * The argument is ignored; the answer is the same as isNativeMode.
     */
    static boolean isNativeReady(boolean b)
    {
        return nativeMode;
    }

    static boolean isPingEnabled()
    {
        return true;
    }

    static boolean isAsyncReleaseEnabled()
    {
        return PlatformFlags.isAsync();
    }

    /**
     * The native window handle of the canvas (Windows only): through the drawing
     * surface of an AWT that has one, else through the JDK 1.3 native interface.
     */
    public static long getWindowHandle(java.awt.Canvas canvas)
    {
        try
        {
            return new CanvasHandleResolver().getHandleForCanvas(canvas);
        }
        catch (LinkageError e)
        {
            return new WindowsCanvasHandleProvider().getHandleForCanvas(canvas);
        }
    }

    protected Dispatch()
    {
    }

    /**
     * @param objRef an object reference, or the Dispatch or proxy of one
     */
    public Dispatch(Object objRef) throws IOException
    {
        this(objRef, null);
    }

    /**
     * @param objRefOrClsid an object reference, the Dispatch or proxy of one,
     *        or a CLSID to create an object of on this machine
     * @param iid the interface to use first, or null
     */
    public Dispatch(Object objRefOrClsid, String iid) throws IOException
    {
        if (objRefOrClsid instanceof RemoteObjRef)
            objRefOrClsid = ((RemoteObjRef) objRefOrClsid).getJintegraDispatch();
        if (objRefOrClsid instanceof Dispatch)
        {
            // Shares the other object's reference and credentials, but not its cached interfaces,
            // DISPIDs or listeners.
            objRef = ((Dispatch) objRefOrClsid).objRef;
            authInfo = ((Dispatch) objRefOrClsid).authInfo;
        }
        else if (objRefOrClsid instanceof StdObjRef)
            objRef = (StdObjRef) objRefOrClsid;
        else
            objRef = activate(objRefOrClsid.toString(), InetAddress.getLoopbackAddress().getHostAddress(), null);
    }

    /**
     * Creates an object of the class on the host.
     */
    public Dispatch(String clsid, String host, AuthInfo authInfo) throws IOException
    {
        this.authInfo = authInfo;
        // The credentials are set before activation, so every later call on this object uses them.
        objRef = activate(clsid, host, authInfo);
    }

    private static StdObjRef activate(String clsid, String host, AuthInfo authInfo) throws IOException
    {
        // Makes sure the runtime, and its licence check, have started before the first remote
        // call.
        getExecutor();
        return RemoteOxidResolver.forAddress(host).activateRemote(new Uuid(clsid), ComConstants.IID_IDISPATCH, authInfo);
    }

    StdObjRef getObjRef()
    {
        return objRef;
    }

    public Dispatch getJintegraDispatch()
    {
        return this;
    }

    protected String getJintegraVersion()
    {
        return BuildInfo.version;
    }

    /**
     * Makes this object's reference its IDispatch.
     */
    void queryInterface() throws IOException
    {
        // objRef then also sits in the interface cache under IDispatch.
        objRef = interfaceRef(ComConstants.IID_IDISPATCH);
    }

    private synchronized StdObjRef interfaceRef(Uuid iid) throws IOException
    {
        StdObjRef ref = (StdObjRef) interfaces.get(iid);
        if (ref == null)
        {
            // Each interface is asked for once per object; later calls use the cached reference.
            ref = objRef.queryInterface(iid, authInfo);
            // A null answer becomes E_NOINTERFACE.
            if (ref == null)
                throw new AutomationException(0x80004002L);
            interfaces.put(iid, ref);
        }
        return ref;
    }

    /**
     * Calls a member of a typed interface by its vtable index; its out
     * parameters come back in args.
     */
    void vtblInvoke(String iid, int index, Object[] args) throws IOException
    {
        Uuid uuid = new Uuid(iid);
        // Out parameters are written back into args.
        VtblCall call = new VtblCall(new Marshaller(uuid, index, args), index);
        interfaceRef(uuid).invoke(call, uuid, authInfo);
    }

    /**
     * Calls the method of that name.
     */
    public Object invoke(String name, Object[] args) throws IOException
    {
        return invoke(name, DISPATCH_METHOD, args, null);
    }

    /**
     * Reads the property of that name.
     */
    public Object get(String name) throws IOException
    {
        return invoke(name, DISPATCH_PROPERTYGET, new Object[0], null);
    }

    /**
     * Writes the property of that name.
     */
    public void put(String name, Object value) throws IOException
    {
        // The value goes as the DISPID_PROPERTYPUT named argument, as IDispatch requires for a
        // put.
        invoke(name, DISPATCH_PROPERTYPUT, new Object[] {value}, new int[] {DISPID_PROPERTYPUT});
    }

    private Object invoke(String name, long flags, Object[] args, int[] namedIds) throws IOException
    {
        StdObjRef dispatch = interfaceRef(ComConstants.IID_IDISPATCH);
        // DISPIDs are cached by exact, case-sensitive name, so a repeated name skips
        // GetIDsOfNames.
        Integer dispid = (Integer) dispids.get(name);
        if (dispid == null)
        {
            IdsOfNamesRequest ids = new IdsOfNamesRequest(name);
            dispatch.invoke(ids, ComConstants.IID_IDISPATCH, authInfo);
            dispid = new Integer(ids.dispid);
            dispids.put(name, dispid);
        }
        InvokeRequest call = new InvokeRequest(dispid.intValue(), flags, args, namedIds);
        dispatch.invoke(call, ComConstants.IID_IDISPATCH, authInfo);
        return call.result;
    }

    /**
     * Makes the listener receive the object's events of the event interface.
     */
    public void addListener(String iid, Object listener) throws IOException
    {
        Uuid uuid = new Uuid(iid);
        synchronized (this)
        {
            // Created once under the lock, so concurrent addListener calls share one container.
            if (connectionPoints == null)
                connectionPoints = new ConnectionPointContainer(objRef, authInfo);
        }
        ConnectionPoint cp = connectionPoints.getConnectionPoint(uuid, authInfo);
        // Keyed by interface and listener; adding the same pair again overwrites the earlier
        // cookie.
        cookies.put(java.util.Arrays.asList(new Object[] {uuid, listener}), cp.advise(listener, listener, authInfo));
    }

    /**
     * The listener receives no more of the object's events of the event interface.
     */
    public void removeListener(String iid, Object listener) throws IOException
    {
        Uuid uuid = new Uuid(iid);
        Long cookie = (Long) cookies.remove(java.util.Arrays.asList(new Object[] {uuid, listener}));
        // A pair that was never added, or was already removed, does nothing.
        if (cookie != null)
            connectionPoints.getConnectionPoint(uuid, authInfo).unadvise(cookie, listener, authInfo);
    }

    /**
     * Gives back the references to the COM object.
     */
    public void release()
    {
        java.util.Enumeration e = interfaces.elements();
        while (e.hasMoreElements())
            ((StdObjRef) e.nextElement()).release(authInfo);
        // Emptying the cache means later calls query their interfaces again.
        interfaces.clear();
        if (objRef != null)
            objRef.release(authInfo);
    }
}

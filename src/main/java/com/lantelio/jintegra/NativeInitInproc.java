/*
 * Starts COM support inside the current process. init loads the native library once, calls
 * initializeCOM with platform flags, and then either registers the named Jvm itself or, when given
 * server arguments, runs the named class's String[] method on a daemon thread and blocks until
 * that Jvm appears. waitForJvm and signalAll share the class monitor, so a waiter checks Jvm.find
 * again after each notifyAll. getThunkForJvm wraps init and returns a native thunk pointer, or 0
 * on any failure.
 */
package com.lantelio.jintegra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class NativeInitInproc implements Runnable
{
    static Class cl_Lock; // for lock
    static Class cl_StringArray; // parameter type of the entry method started in a new thread
    static boolean initRequested = false;
    private static boolean initDone = false;

    private Method method;
    String[] args;

    private static native String initializeCOM(boolean hideFromDebugger, boolean debugOutput,boolean doNotLockCom);

    private NativeInitInproc(Method method,String[] args)
    {
        this.method = method;
        this.args = args;
    }

    public void run()
    {
        try
        {
            // The null receiver means the method must be static. Any failure is only logged, and
            // the starting thread learns of it only through the Jvm never appearing.
            method.invoke(null, new Object[]{args});
        }
        catch (Throwable localThrowable)
        {
            Log.log(3,new StringBuffer().append(xorDecode("")).append(localThrowable).append(xorDecode("")).append(args).toString());
        }
    }

    static synchronized void waitForJvm(String jvmName)
    {
        Log.log(3,new StringBuffer().append(xorDecode("")).append(jvmName).append(xorDecode("")).toString());
        // Without flowFlag the first pass looks the Jvm up at once. With flowFlag the first lookup
        // is skipped, so the method always waits for one notify before checking.
        boolean check = !Dispatch.flowFlag;
        while (true)
        {
            if (check)
            {
                if (Jvm.find(jvmName)!=null)
                    return;
                check = false;
                continue;
            }
            // wait releases the class monitor, which lets signalAll and the other static
            // synchronized methods run. Interrupts are swallowed and the loop carries on.
            try
            {
                (cl_Lock != null ? cl_Lock : (cl_Lock = NativeInitInproc.class)).wait();
            }
            catch (InterruptedException localInterruptedException)
            {
            }
            // Every wake-up, spurious or not, leads to a fresh lookup.
            check = true;
        }
    }

    static synchronized void signalAll()
    {
        (cl_Lock!=null?cl_Lock:(cl_Lock=NativeInitInproc.class)).notifyAll();
    }

    public static synchronized long getThunkForJvm(String srvArgs, String jvmName)
    {
        try
        {
            // After a successful first init, later calls return early without starting native code
            // again.
            init(srvArgs,jvmName,null);

            if (Jvm.find(jvmName)==null)
            {
                // With no server arguments the Jvm is registered here. Otherwise the started class
                // is expected to register it, so this thread only waits.
                if (srvArgs==null||srvArgs.length()==0)
                {
                    Jvm.register(jvmName);
                    if (Dispatch.flowFlag)
                        waitForJvm(jvmName);
                }
                else waitForJvm(jvmName);
                Jvm.find(jvmName);
            }
            long ptr=NativeObjectProxy.thunkFor(Jvm.current(),xorDecode(""));

            Log.flush();

            return ptr;
        }
        catch (Throwable localThrowable)
        {
            StringWriter out = new StringWriter();
            localThrowable.printStackTrace(new PrintWriter(out));
            Log.log(3,out.toString());
        }
        // Reached only after a Throwable has been logged with its stack trace, and callers treat 0
        // as "no thunk".
        return 0L;
    }

    public static synchronized String init(String srvArgs,String jvmName)
    {
        return init(srvArgs, jvmName, null);
    }

    public static synchronized String init(String srvArgs,String jvmName,String outFile)
    {
        // flowFlag is read once on entry so the whole call follows one mode.
        boolean flowFlag = Dispatch.flowFlag;
        // Output is redirected on every call, even when init has already run. If the file cannot
        // be opened, the current streams stay in place.
        if (outFile!=null&&outFile.trim().length()!=0)
        {
            try
            {
                PrintStream console = new PrintStream(new FileOutputStream(outFile));
                System.setOut(console);
                System.setErr(console);
            }
            catch (IOException localIOException1)
            {
            }
        }
        // initRequested is set on every call, including repeat calls.
        initRequested = true;

        if (initDone) return xorDecode("");

        // Setting the flag before the work makes repeat calls return early, and each failure path
        // below clears it so a later call can try again.
        initDone = true;

        Log.log(3,xorDecode(""));
        try
        {
            boolean hideFromDebugger = PlatformFlags.hideFromDebugger();
            boolean debugOutput = PlatformFlags.debugOutput();
            boolean doNotLockCom = PlatformFlags.doNotLockCom();

            try
            {
                // This reflective call is optional, and any failure is ignored.
                Method m = Class.forName(xorDecode("")).getMethod(xorDecode(""));
                m.invoke(null);
                Log.log(3,xorDecode(""));
            }
            catch (Throwable localThrowable1) {}

            System.loadLibrary(xorDecode(""));

            // A null version string means the native COM setup failed.
            String ver = initializeCOM(hideFromDebugger,debugOutput,doNotLockCom);
            if (ver==null)
            {
                Log.error(Messages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
                Log.flush();
                initDone = false;
                return null;
            }
            Log.log(3,ver);
            // nativeMode turns on only after native initialisation has succeeded.
            Dispatch.nativeMode = true;

            if (srvArgs==null||srvArgs.length()==0)
            {
                Jvm.register(jvmName);
            }
            if (srvArgs!=null&&srvArgs.length()!=0||flowFlag)
            {
                // first token is the class to start, the rest are its arguments
                Vector parma = new Vector();
                // If srvArgs holds only whitespace, nextToken throws, and the call ends in the
                // catch below with a null return.
                StringTokenizer st = new StringTokenizer(srvArgs);
                String className = st.nextToken();

                if (flowFlag)
                    parma.addElement(st.nextElement());
                while (st.hasMoreTokens())
                    parma.addElement(st.nextElement());

                String[] params = new String[parma.size()];
                Enumeration el = parma.elements();
                int i = 0;
                if (!flowFlag)
                {
                    while (el.hasMoreElements())
                        params[(i++)] = (el.nextElement() + "");
                    // getMethod finds only public methods, and the parameter type is the cached
                    // String[].class.
                    Method method = Class.forName(className).getMethod(xorDecode(""), cl_StringArray != null ? cl_StringArray : (cl_StringArray = String[].class));
                    Thread thread = new Thread(new NativeInitInproc(method,params),xorDecode(""));
                    // As a daemon, the started thread does not keep the JVM alive on its own.
                    thread.setDaemon(true);
                    thread.start();
                    // Blocks until the started code has registered jvmName and signalAll has woken
                    // this thread.
                    waitForJvm(jvmName);
                }
                else
                    parma.addElement(st.nextElement());
            }
            Log.flush();

            return new StringBuffer().append(xorDecode("")).append(ver).toString();
        }
        catch (Throwable localThrowable2)
        {
            // Any failure after the library load also clears initDone, so a later call retries.
            Log.error(Messages.translate(Messages.INITIALIZE_FAILED, localThrowable2));
            Log.flush();
            initDone = false;
            return null;
        }
    }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
            throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }

    /**
     * XORs each character with one of five constants chosen by index % 5. It is its own inverse.
     */
    private static String xorDecode(String str) {
        char[] data = str.toCharArray();
        for (int i = 0, n = data.length; i < n; i++) {
            int j = i;
            data[j] ^= ((i % 5) == 0 ? 0x36: (i % 5) == 1 ? 0x3C: (i % 5) == 2 ? 0x76: (i % 5) == 3 ? 0x15: 0x0E);
        }
        return new String(data);
    }
}

/*
 * Runs native COM initialisation on a separate daemon thread and lets callers block until it has
 * finished. The static fields lock, done and result are shared: the worker stores result, sets
 * done, and then notifies under lock, while waiters check done before and after taking the lock.
 * The worker thread then sleeps indefinitely, so the thread that initialised COM stays alive.
 */
package com.lantelio.jintegra;

public class NativeInitThread implements Runnable
{
    static Object lock = new Object();
    /**
     * volatile lets the unlocked fast-path check of done see the worker's write.
     */
    static volatile boolean done = false;
    static String result = null;

    int mode;
    boolean option1;
    boolean option2;
    boolean option3;
    boolean option4;
    boolean option5;

    private NativeInitThread(int mode, boolean option1,boolean option2,boolean option3,boolean option4,boolean option5)
    {
        this.mode = mode;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
    }

    public void run()
    {
        try
        {
            Log.info(xorDecode(""));
            // result stays null if the native call throws.
            result = NativeObjRef.initializeCOM(mode,option1,option2,option3,option4,option5);
        }
        catch (Throwable localThrowable1)
        {
            Log.error(Messages.translate(Messages.ERROR_CALLING_INITIALIZE_COM, localThrowable1));
        }

        // done is set even after a failure, so waiters return instead of hanging, in that case
        // with a null result.
        done = true;
        synchronized (lock)
        {
            lock.notifyAll();
        }
        // keep the thread that initialised COM alive
        try
        {
            // An interrupt ends the sleep loop, and with it the thread.
            while (true)
                Thread.sleep(100000L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
    }

    static String initialize(int mode,boolean dotNetServerBindingMode)
            throws InterruptedException
    {
        // The remaining four options are passed as false.
        return initializeAndWait(mode, dotNetServerBindingMode, false, false, false, false);
    }

    static String initializeAndWait(int mode,boolean option1,boolean option2,boolean option3,boolean option4,boolean option5)
            throws InterruptedException
    {
        boolean flowFlag = Dispatch.flowFlag;
        // Fast path: once initialisation has finished, the result is returned without taking the
        // lock.
        if (done) return result;

        synchronized (lock)
        {
            // Checks again under the lock, because another thread may have finished in the
            // meantime.
            if (done)
                return result;

            Thread thread = new Thread(new NativeInitThread(mode, option1, option2, option3, option4, option5));
            thread.setDaemon(true);
            thread.setName(xorDecode(""));
            thread.start();

            if (flowFlag)
                lock.wait();
            // The loop guards against spurious wake-ups, and wait releases lock so the worker can
            // take it to notify.
            while (!done || flowFlag)
                lock.wait();
        }
        return result;
    }

    /**
     * XORs each character with one of five constants selected by index % 5. Applying it twice
     * restores the input.
     */
    private static String xorDecode(String str) {
        char[] data = str.toCharArray();
        for (int i = 0, n = data.length; i < n; i++) {
            int j = i;
            data[j] ^= ((i % 5) == 0 ? 0x48: (i % 5) == 1 ? 0x24: (i % 5) == 2 ? 0x4B: (i % 5) == 3 ? 0x23: 0x14);
        }
        return new String(data);
    }
}

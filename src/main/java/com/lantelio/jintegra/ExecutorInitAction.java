/*
 * A privileged action that brings up the runtime and its worker executor, in a fixed order. It
 * initializes Dispatch, gets an Executor from Manager.get with ExecutorImpl as the fallback class,
 * and stores it in Dispatch. It then applies the idle-thread timeout from PlatformFlags and starts
 * the executor. run always returns null.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class ExecutorInitAction implements PrivilegedAction {

    public Object run() {
        try {
            Dispatch.initRuntime();
        } catch (RuntimeException re) {
            System.out.println(re);
            throw new RuntimeException(re.getMessage());
        }
        Dispatch.setExecutor((Executor) Manager.get(
                executorClass == null ? (executorClass = Executor.class) : executorClass,
                threadManagerClass == null ? (threadManagerClass = ExecutorImpl.class) : threadManagerClass));
        // A null executor fails here with a clear message instead of a NullPointerException at the
        // timeout call.
        if (Dispatch.getExecutor() == null) {
            throw new RuntimeException(Messages.NO_SPI_THREAD_MANAGER);
        }
        Dispatch.getExecutor().setIdleThreadTimeout(PlatformFlags.getIdleThreadTimeout());
        Dispatch.startExecutor();
        return null;
    }

    /**
     * Both class fields are filled lazily on the first run and reused after that.
     */
    static Class executorClass;

    static Class threadManagerClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    // Decodes a string stored with a rotating XOR key.
    private static String xorDecode(String value) {
        // XORs each character with one of five keys that rotate by position.
        char c[] = value.toCharArray();
        int key = '0';
        int index = 0;
        for (int i = 0, l = c.length; i < l; i++) {
            switch (index++ % 5) {
                case 0:
                    key = '0';
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = '>';
                    break;
                case 3:
                    key = '8';
                    break;
                default:
                    key = '+';
                    break;
            }
            c[i] ^= key;
        }
        return new String(c);
    }

}

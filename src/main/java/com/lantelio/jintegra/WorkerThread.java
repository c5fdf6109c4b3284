/*
 * Runs queued Executable tasks one at a time on a pooled thread, setting the caller's credentials
 * around each run. Tasks and credentials sit in two parallel Vectors guarded by this object's
 * monitor: the submit methods append and notify, and takeNext waits. When idle, the thread reports
 * to the executor through markIdle and waits up to idleTimeout. It then keeps waiting only while
 * executor.leave returns false. When run ends, for any reason, it calls executor.finish.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

class WorkerThread extends Thread {

	/**
	 * Null unless PlatformFlags asks for the main group; with a null group, Thread chooses the
	 * default group at construction.
	 */
	private static ThreadGroup threadGroup;

	static {
		threadGroup = PlatformFlags.useMainThreadGroup() ? getMainThreadGroup() : null;
	}

	private Vector pendingTasks = new Vector();
	/**
	 * Runs parallel to pendingTasks: entry i belongs to task i, and null credentials are stored as
	 * a plain Object, which takeNext turns back into null, so both lists keep the same length.
	 */
	private Vector pendingCredentials = new Vector();
	boolean daemon = false;
	private boolean stopRequested = false;
	private long idleTimeout;
	/**
	 * A value of -1 runs each task once; any other value is the sleep in milliseconds between
	 * repeats, set by submitRepeating.
	 */
	long repeatDelay = -1;
	ExecutorImpl executor;

	WorkerThread(long idleTimeout, ExecutorImpl executor, boolean daemon) {
		super(threadGroup, "");
		this.idleTimeout = idleTimeout;
		this.executor = executor;
		this.daemon = daemon;
	}

	/**
	 * Wakes the thread if it is waiting in takeNext; a task that is already running finishes
	 * first, and the loop then breaks.
	 */
	synchronized void requestStop() {
		stopRequested = true;
		notify();
	}

	synchronized void submit(Executable task, CallerCredentials credentials) {
		enqueue(task, credentials);
	}

	synchronized void submitRepeating(Executable task, long repeatDelay,
			CallerCredentials credentials) {
		enqueue(task, credentials);
		this.repeatDelay = repeatDelay;
	}

	synchronized void enqueue(Executable task, CallerCredentials credentials) {
		pendingTasks.addElement(task);
		pendingCredentials.addElement(credentials == null ? new Object() : credentials);
		notify();
	}

	private synchronized void takeNext(Executable t[], CallerCredentials c[])
			throws InterruptedException {
		// Only this first wait is bounded by idleTimeout; after markIdle, the executor may hand
		// this thread new work during it.
		if (pendingTasks.size() == 0 && !stopRequested) {
			executor.markIdle(this);
			wait(idleTimeout);
		}
		// When executor.leave returns true, the wait ends with nothing taken, t[0] stays null, and
		// run returns.
		while (pendingTasks.size() == 0 && !stopRequested && !executor.leave(this)) {
			wait(); // taken from the idle workers: its task is on its way
		}
		if (stopRequested) {
			return;
		}
		if (pendingTasks.size() == 0)
			return;
		t[0] = (Executable) pendingTasks.firstElement();
		Object z = pendingCredentials.firstElement();

		c[0] = (z instanceof CallerCredentials) ? (CallerCredentials) z : null;
		pendingTasks.removeElementAt(0);
		pendingCredentials.removeElementAt(0);
		Log.log(3, decrypt("") + t[0] + decrypt("") + this);
	}

	public void run() {
		try {
			// Any failure of this reflective call, including a missing class, is swallowed so that
			// the worker still starts.
			Class.forName(decrypt("")).getMethod(
					decrypt("")).invoke(null, new Object[0]);

			Log.log(3, decrypt("") + this);
		} catch (Throwable suppressed) {
		}
		try {
			boolean checkStop = !Dispatch.controlFlag;
			for (;;) {
				if (checkStop && stopRequested)
					break;
				checkStop = true;
				Executable t[] = { null };
				CallerCredentials c[] = { null };
				takeNext(t, c);
				if (stopRequested || t[0] == null) {
					return;
				}
				try {
					// Credentials are set only for the task's run and are cleared in finally even
					// if the task throws, so they never carry over to the next task.
					AuthInfo.setCallerCredentials(c[0]);
					t[0].execute();
				} catch (Throwable executionException) {
					// A task's Throwable is logged with its stack trace and the loop goes on, so
					// one failing task does not end the worker.
					Log.logError(Messages.translate(Messages.EXECUTOR_UNEXPECTED_ERROR,
							executionException, t[0]));
					Log.printStackTrace(executionException);
				} finally {
					AuthInfo.setCallerCredentials((CallerCredentials) null);
				}
				if (stopRequested)
					break;
				// A repeating task is queued again before the sleep with null credentials, so
				// later runs go without the first caller's credentials.
				if (repeatDelay != -1) {
					enqueue(t[0], null);
					Thread.sleep(repeatDelay);
				}
			}
		} catch (InterruptedException interruptedException) {
		} finally {
			// Runs on every exit from the loop, including an interrupted wait or sleep.
			executor.finish(this);
		}
	}

	/**
	 * When Dispatch.controlFlag is clear, it climbs from the current thread's group toward the
	 * root and returns the first group whose name matches the constant compared below, or the root
	 * if none does.
	 */
	public static ThreadGroup getMainThreadGroup() {
		ThreadGroup threadGroupParent = Thread.currentThread().getThreadGroup();
		if (threadGroupParent.getName().equals(decrypt(""))) {
			return threadGroupParent;
		}
		while (threadGroupParent.getParent() != null) {
			threadGroupParent = threadGroupParent.getParent();
			ThreadGroup threadGroupCurrent = threadGroupParent;
			while (threadGroupCurrent.getName().equals(decrypt(""))) {
				threadGroupCurrent = threadGroupParent;
				if (!Dispatch.controlFlag)
					return threadGroupCurrent;
			}
		}
		return threadGroupParent;
	}

	// Decodes the XOR-masked string constants of this class.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

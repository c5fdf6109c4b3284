/*
 * Keeps a shared Vector of Unreferenced listeners and, for any object other than a Jvm, calls each
 * listener's objectUnreferenced in registration order. A listener's exception is logged and the
 * next listener is called, except that a ThreadDeath is rethrown when Dispatch.controlFlag is
 * clear.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

class UnreferencedNotifier {

	private static Vector listeners;

	static {
		listeners = new Vector();
	}

	static void addListener(Unreferenced listener) {
		listeners.addElement(listener);
	}

	static void removeListener(Unreferenced listener) {
		listeners.removeElement(listener);
	}

	static void notifyUnreferenced(Object obj) {
		boolean altFlow;
		altFlow = Dispatch.controlFlag;
		if ((obj instanceof Jvm)) {
			return;
		}
		Enumeration list = listeners.elements();
		boolean checkNext = !altFlow;
		while (true) {
			if (checkNext) {
				if (!list.hasMoreElements())
					return;
				checkNext = false;
				continue;
			}
			Object current = list.nextElement();
			while (true) {
				Unreferenced listener = (Unreferenced) current;
				try {
					listener.objectUnreferenced(obj);
				} catch (Throwable processingException) {
					Log.logError(Messages.translate(
							Messages.UNREFERENCED_NOTIFIER_GOT_EXCEPTION,
							processingException));

					if (processingException instanceof ThreadDeath) {
						current = processingException;
						if (!altFlow)
							throw (ThreadDeath) processingException;
						continue;
					}
				}
				// Set after each listener, so the next pass checks hasMoreElements before taking
				// another one.
				checkNext = true;
				break;
			}
		}
	}
}

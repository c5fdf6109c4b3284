/*
 * Tracks a causality Uuid for each thread and, for each Uuid, a Vector of outstanding causality
 * ids held in two static Hashtables. acquireCausality reuses the thread's Uuid, or makes one, and
 * appends an id. releaseCausality removes one matching id and drops the Vector once it is empty.
 * setCausality and clearCausality bind and unbind the current thread's Uuid, and hasCausality and
 * currentCausality read that binding.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

final class ObjectTable {

	private static Hashtable uuidByThread;
	private static Hashtable causalityVectors;

	static {
		uuidByThread = new Hashtable();
		causalityVectors = new Hashtable();
	}

	static void dumpCounts(PrintStream out) {
		out.println(decrypt("") + uuidByThread.size());
		out.println(decrypt("") + causalityVectors.size());
	}

	static synchronized Uuid acquireCausality(long causalityId, String name) {
		// An id of zero means no causality: a fresh Uuid is returned, neither table changes, and
		// releaseCausality ignores zero the same way.
		if (causalityId == 0)
			return new Uuid();
		Thread currentThread = Thread.currentThread();
		Uuid currentUuid = (Uuid) uuidByThread.get(currentThread);
		Vector vector;
		// A Uuid made here is not put into uuidByThread, so the thread stays unbound until a
		// caller passes it to setCausality.
		if (currentUuid == null) {
			currentUuid = new Uuid();
			vector = new Vector();
			vector.addElement(new Long(causalityId));
			causalityVectors.put(currentUuid, vector);
			Log.log(3, decrypt("") + currentUuid
					+ decrypt("") + currentThread + decrypt("") + causalityId + decrypt("") + name);
			if (!Dispatch.controlFlag) {
				return currentUuid;
			}
		}

		// Each acquire appends, so repeated ids are counted: acquiring 7 twice leaves [7, 7].
		vector = (Vector) causalityVectors.get(currentUuid);
		if (vector == null) {
			vector = new Vector();
			causalityVectors.put(currentUuid, vector);
		}
		vector.addElement(new Long(causalityId));
		Log.log(3, decrypt("") + currentUuid + decrypt("")
				+ currentThread + decrypt("") + causalityId + decrypt("") + vector.size() + decrypt("")
				+ name);
		return currentUuid;
	}

	static synchronized void releaseCausality(long causalityId, String name,
			Uuid currentUuid) {
		if (causalityId == 0)
			return;

		Vector vector = (Vector) causalityVectors.get(currentUuid);
		boolean skipRemoval = false;
		if (vector == null) {
			Log.logError(Messages.translate(
					Messages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO,
					Long.toString(causalityId), name));
			skipRemoval = !Dispatch.controlFlag;
		}
		if (!skipRemoval) {
			// removeElement drops only the first equal Long, so [7, 7] becomes [7] and needs a
			// second release before the Uuid's entry is removed.
			vector.removeElement(new Long(causalityId));
			if (vector.size() == 0) {
				causalityVectors.remove(currentUuid);
			}
		}
		Log.log(3, decrypt("") + currentUuid + decrypt("")
				+ Thread.currentThread() + decrypt("") + causalityId
				+ decrypt("") + (vector == null ? 0 : vector.size()) + decrypt("") + name);
	}

	static Uuid currentCausality() {
		return (Uuid) uuidByThread.get(Thread.currentThread());
	}

	static synchronized boolean hasCausality(Long causalityId) {
		Uuid currentUuid;
		currentUuid = (Uuid) uuidByThread.get(Thread.currentThread());
		if (currentUuid == null)
			return false;

		Vector vector = (Vector) causalityVectors.get(currentUuid);
		return vector != null && vector.contains(causalityId);
	}

	static synchronized void setCausality(Uuid currentUuid) {
		uuidByThread.put(Thread.currentThread(), currentUuid);
		Log.log(3, decrypt("") + currentUuid + decrypt("")
				+ Thread.currentThread());
	}

	/**
	 * Only the thread binding is removed; the Uuid's id list in causalityVectors remains until its
	 * ids are released.
	 */
	static synchronized void clearCausality() {
		uuidByThread.remove(Thread.currentThread());
		Log.log(3, decrypt("") + Thread.currentThread());
	}

	// Decodes the XOR-masked string constants of this class.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 82;
				break;
			case 3:
				key = 33;
				break;
			default:
				key = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}

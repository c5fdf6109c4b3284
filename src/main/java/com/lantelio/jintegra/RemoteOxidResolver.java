/*
 * Keeps one resolver per remote endpoint in a static table. Each resolver holds the remote object
 * references it has handed out, keyed by OXID. Callers get a resolver through forEndpoint or
 * forAddress, then create or look up references, resolve them over the resolver interface, or
 * activate a class remotely, which registers the returned object with the resolver for the
 * object's own bindings. When pinging is enabled, each new resolver is scheduled to run execute
 * every ten seconds; execute flushes batched references and, at most every two minutes, pings the
 * server with the OIDs still in use. shutdownAll releases the references of every cached resolver.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* RemoteOxidResolver
*/
final class RemoteOxidResolver implements Executable
{
	private BindingList endpoint;
	/**
	 * Starting minor version for new resolvers; activateRemote lowers it when a server reports an
	 * older version, so later resolvers start at the lowered value.
	 */
	static int defaultMinorVersion = 4;
	/**
	 * Read once at class load; decides whether forEndpoint and forAddress schedule a new resolver
	 * for pinging.
	 */
	static boolean autoPing = Dispatch.isPingEnabled();
	/**
	 * Cache of resolvers keyed by endpoint bindings, filled by forEndpoint and forAddress; both
	 * are static synchronized, so their lookup-then-put runs under the class lock.
	 */
	private static Hashtable resolvers = new Hashtable();
	private Object lock = new Object();
	/**
	 * Maps each OXID, boxed as a Long, to its RemoteObjectRef, giving one reference per OXID per
	 * resolver.
	 */
	private Hashtable entriesById = new Hashtable();
	int majorVersion = 5;
	int minorVersion = 4;
	private static boolean shuttingDown = false;
	
	BindingList getEndpoint()
	{
		return endpoint;
	}
	
	public String toString()
	{
		return Messages.translate(Messages.REM_OXID_RESOLVER_TO_STRING, endpoint);
	}
	
	private RemoteOxidResolver(BindingList endpoint)
	{
		Log.log(3, decode("") + endpoint);
		this.endpoint = endpoint;
		this.minorVersion = defaultMinorVersion;
	}

	/**
	 * Prints the resolver count, then for each cached resolver its index in enumeration order and
	 * the number of references it holds.
	 */
	static void dumpState(PrintStream ps)
	{
		ps.println(decode("") + resolvers.size());
		int ix = 0;
		for (Enumeration e = resolvers.elements(); ;)
		{
			if (!e.hasMoreElements()) break;
			RemoteOxidResolver resolver = (RemoteOxidResolver)e.nextElement();
			ps.println(decode("") + ix++ + decode("") + resolver.entriesById.size());
		}
	}

	/**
	 * Returns the cached resolver for an equal endpoint, or creates, schedules and caches a new
	 * one.
	 */
	static synchronized RemoteOxidResolver forEndpoint(BindingList endpoint, AuthInfo authInfo) throws IOException
	{
		RemoteOxidResolver rem = (RemoteOxidResolver)resolvers.get(endpoint);
		if (rem == null)
		{
			rem = new RemoteOxidResolver(endpoint);
			if (autoPing)
			{
				Dispatch.getExecutor().executeRepeatedly(rem, PING_INTERVAL_MS);
			}
			resolvers.put(endpoint, rem);
		}
		return rem;
	}
	
	/**
	 * Builds a one-entry binding list from the machine name, then looks up or creates the resolver
	 * the same way forEndpoint does.
	 */
	static synchronized RemoteOxidResolver forAddress(String machineName) throws IOException
	{
		if (machineName.indexOf("") == -1)
		{
			// A failed name lookup is ignored and the name is kept as given.
			try
			{
				// convert machine name to IP address
				machineName = InetAddress.getByName(machineName).getHostAddress();
			}
			catch (Throwable ignore)
			{
			}
			machineName = machineName + decode("");
		}

		BindingList endpoint = new BindingList();
		endpoint.addStringBinding(7, machineName);
		
		RemoteOxidResolver rr = (RemoteOxidResolver)resolvers.get(endpoint);
		if (rr == null)
		{
			rr = new RemoteOxidResolver(endpoint);
			if (autoPing)
			{
				Dispatch.getExecutor().executeRepeatedly(rr, PING_INTERVAL_MS);
			}
			resolvers.put(endpoint, rr);
		}
		return rr;
	}
	
	/**
	 * Returns the existing reference for oxId or creates one bound to this resolver; being
	 * synchronized, two callers cannot create two references for one OXID.
	 */
	synchronized RemoteObjectRef getOrCreateEntry(long oxId) throws IOException
	{
		RemoteObjectRef ror = (RemoteObjectRef)entriesById.get(new Long(oxId));
		if (ror != null) return ror;

		ror = new RemoteObjectRef(oxId, this);
		entriesById.put(new Long(oxId), ror);
		
		return ror;
	}

	/**
	 * Drops the reference and logs it; for an unknown oxId the log shows null.
	 */
	synchronized void removeEntry(long oxId)
	{
		RemoteObjectRef ror = (RemoteObjectRef)entriesById.get(new Long(oxId));
		entriesById.remove(new Long(oxId));
		Log.warn(decode("") + ror);
	}

	/**
	 * Asks the remote resolver for the OXID's current IPID and protocol bindings, then rebinds the
	 * entry with them; the network call runs without holding the resolver lock.
	 */
	void resolveEntry(RemoteObjectRef entry, AuthInfo authInfo) throws IOException
	{
		ResolveOxid2 resolved = new ResolveOxid2(entry.getOxid());
		ClientConnectionHandler ch = ClientConnectionHandler.obtain(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);		
		resolved.invoke(ch, null, 0, ComConstants.IID_IOXID_RESOLVER);
		entry.rebind(resolved.getIpid(), resolved.getProtseqs());
	}

	/**
	 * Like getOrCreateEntry, but a newly created reference starts with the given IPID and
	 * bindings; an existing entry is returned unchanged and the arguments are ignored.
	 */
	synchronized RemoteObjectRef getOrCreateEntryFrom(long oxId, Uuid ipid, BindingList bindings)
	{
		RemoteObjectRef ror = (RemoteObjectRef)entriesById.get(new Long(oxId));
		if (ror != null) return ror;

		ror = new RemoteObjectRef(oxId, ipid, bindings, this);
		entriesById.put(new Long(oxId), ror);
		
		return ror;
	}

	int getMajorVersion()
	{
		return majorVersion;
	}

	int getMinorVersion()
	{
		return minorVersion;
	}
	
	StdObjRef activateRemote(Uuid clsid, Uuid iid, AuthInfo authInfo) throws IOException, AutomationException
	{
		ClientConnectionHandler ch = ClientConnectionHandler.obtain(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);

		Log.log(2, decode("") + endpoint + decode("") + clsid + "" + iid);

		RemoteActivation activation = new RemoteActivation(clsid, iid);
		// The activation call itself asks for minor version 1, independent of minorVersion.
		activation.setVersion(majorVersion, 1);
	
		activation.invoke(ch, null, 0, ComConstants.IID_IREMOTE_ACTIVATION);
		
		// Only ever lowers the version: with minorVersion 4 and a server answer of 2, this
		// resolver and defaultMinorVersion both become 2, while an answer of 5 leaves 4.
		if (activation.serverMinorVersion < minorVersion)
		{
			minorVersion = activation.serverMinorVersion;
			defaultMinorVersion = minorVersion;
			Log.warn(decode("") + minorVersion);
		}
		
		BindingList remote = activation.getObjRef().getBindings();
		// The resolver for the object's own bindings takes those bindings as its endpoint and this
		// resolver's versions, and its entry for the activated OXID is rebound to the returned
		// IPID and protocol sequences.
		ClientConnectionHandler.linkBindings(remote, endpoint);
		RemoteOxidResolver resolver = forEndpoint(remote, authInfo);
		
		resolver.endpoint = remote;
		resolver.majorVersion = majorVersion;
		resolver.minorVersion = minorVersion;
		RemoteObjectRef ror = resolver.getOrCreateEntry(activation.getOxid());
		ror.rebind(activation.getIpid(), activation.getProtseqs());
		
		return activation.getObjRef();
	}
	
	/**
	 * Sets the flag and has each cached resolver release all its references; the resolvers stay in
	 * the cache.
	 */
	static void shutdownAll()
	{
		Log.log(3, decode(""));
		shuttingDown = true;
		for (Enumeration e = resolvers.elements(); e.hasMoreElements();)
		{
			RemoteOxidResolver rh = (RemoteOxidResolver)e.nextElement();
			rh.shutdown();
		}
	}

	private void shutdown()
	{
		shuttingDown = true;
		for (Enumeration e = entriesById.elements(); e.hasMoreElements();)
		{
			RemoteObjectRef ror = (RemoteObjectRef)e.nextElement();
			ror.releaseAll();
		}
	}

	
	// ---- autoPing support ----
	private static final int PING_INTERVAL_MS = 10000;
	/**
	 * execute runs every PING_INTERVAL_MS (10 s), but it pings only once this much time has
	 * passed, so roughly every twelfth run sends a ping.
	 */
	private static final long COMPLEX_PING_INTERVAL_MS = 120000L;

	/**
	 * Starting at zero makes the first execute ping at once, because now - 0 exceeds the interval.
	 */
	long lastPingMillis = 0;
	
	/**
	 * Server-assigned id of the ping set; 0 means no set exists, so the next round sends the full
	 * OID list as a new set.
	 */
	private long pingSetId = 0;

	
	/**
	 * OIDs the server is taken to hold in the set; each round is computed as the difference from
	 * this list.
	 */
	private Vector pingedIds;
	private int pingSequence;

	/**
	 * Flushes batched reference changes on every run, but pings only after the complex ping
	 * interval has elapsed.
	 */
	public void execute()
	{
		for (Enumeration e = entriesById.elements(); e.hasMoreElements();)
		{
			RemoteObjectRef ror = (RemoteObjectRef)e.nextElement();
			ror.flushBatchedRefs();
		}

		long now = System.currentTimeMillis();
		if (now - lastPingMillis < COMPLEX_PING_INTERVAL_MS) return;
		lastPingMillis = now;
		
		pingAllEntries();
	}
	
	private void pingAllEntries()
	{
		// Gathers the OIDs that all current references still hold.
		Vector oids = new Vector();
		for (Enumeration e = entriesById.elements(); ;)
		{
			if (!e.hasMoreElements()) break;
			RemoteObjectRef ror = (RemoteObjectRef)e.nextElement();
			ror.collectOids(oids);
		}
		
		// With no set yet, sends every OID as an addition, or nothing if there are none; on
		// success it records the list and the set id the server returned.
		if (pingSetId == 0) // first ping
		{
			if (oids.size() == 0) return; 

			// complex ping
			ObjectSetChanges setChanges = new ObjectSetChanges(oids, new Vector(), pingSetId, pingSequence++);
			try
			{
				Log.log(2, "" + this + decode("") + oids);
				ClientConnectionHandler ch = ClientConnectionHandler.obtain(endpoint, ComConstants.IID_IOXID_RESOLVER, null);
				setChanges.invoke(ch, null, 0, ComConstants.IID_IOXID_RESOLVER);
				if (setChanges.status != 0) throw new AutomationException(setChanges.status);
				pingedIds = oids;
				pingSetId = setChanges.getRefId();
				Log.log(2, "" + this + decode("") + pingSetId);
			}
			catch (IOException ioe)
			{
				Log.warn(Messages.translate(Messages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, ioe));
			}
		}
		else
		{
			// if both to add and to remove are empty then simple ping
			Vector toAdd = new Vector();
			Vector toRemove = new Vector();

			// find out what to add
			for (Enumeration e = oids.elements(); ;)
			{
				if (!e.hasMoreElements()) break;
				Object oid = e.nextElement();
					if (!pingedIds.contains(oid)) toAdd.addElement(oid);
			}
			// find out what to remove
			for (Enumeration e = pingedIds.elements(); ;)
			{
				if (!e.hasMoreElements()) break;
				Object oid = e.nextElement();
				if (!oids.contains(oid)) toRemove.addElement(oid);
			}
			
			// Example: pinged {a,b} and current {b,c} give toAdd {c} and toRemove {a}, so a
			// complex ping is sent; with no change, a simple ping keeps the set alive unless the
			// set is empty.
			if (toAdd.size() == 0 && toRemove.size() == 0)
			{
				if (pingedIds.size() == 0) return; // not referencing anything
				
				Rpc simplePing = new SimplePing(pingSetId);
				try
				{
					Log.log(2, "" + this + decode("") + pingSetId);
					ClientConnectionHandler ch = ClientConnectionHandler.obtain(endpoint, ComConstants.IID_IOXID_RESOLVER, null);
					simplePing.invoke(ch, null, 0, ComConstants.IID_IOXID_RESOLVER);
				}
				catch (IOException ioe)
				{
					// A reset id makes the next round rebuild the set with a first complex ping.
					pingSetId = 0;
					Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SIMPLE_PING, this, ioe));
				}
			}
			else
			{
				// "subsequent" complex ping
				ObjectSetChanges setChanges = new ObjectSetChanges(toAdd, toRemove, pingSetId, pingSequence++);				
				// pingedIds is updated before the call; a failure resets pingSetId, so the next
				// round starts a new set from the full list.
				try
				{
					// track newly added
					for (Enumeration e = toAdd.elements(); ;)
					{
						if (!e.hasMoreElements()) break;
						pingedIds.addElement(e.nextElement());
					}
					// track removed
					for (Enumeration e = toRemove.elements(); ;)
					{
						if (!e.hasMoreElements()) break;
						pingedIds.removeElement(e.nextElement());
					}

					Log.log(2, "" + this + decode("") + pingSetId + decode("") + toAdd + decode("") + toRemove);
					ClientConnectionHandler ch = ClientConnectionHandler.obtain(endpoint, ComConstants.IID_IOXID_RESOLVER, null);
					setChanges.invoke(ch, null, 0, ComConstants.IID_IOXID_RESOLVER);
					if (setChanges.status != 0)
					{
						pingSetId = 0;
						throw new AutomationException(setChanges.status);
					}
				}
				catch (IOException ioe)
				{
					pingSetId = 0;					
					Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, ioe));
				}
			}
		}
	}

	/**
	 * XORs each character with one of five keys, chosen by its position modulo 5, and returns a
	 * string of the same length; applying it twice gives back the input.
	 */
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 10;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 70;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}

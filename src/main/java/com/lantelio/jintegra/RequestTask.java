/*
 * Runs one incoming remote call on an executor queue and sends its reply through the server
 * connection. dispatch picks the queue, keyed by the target object's thread context when that
 * option is on and otherwise by the call's activity id, and answers with an error if the executor
 * refuses the task. When run, the task routes the call by IPID either to the exporter's own
 * interface methods or to the exported object, then places the error header before the marshalled
 * results and sends them in fragments. Causality is set for the call and cleared afterwards.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/**
* Scheduled task to handle a call from a remote client
*/
final class RequestTask implements Executable
{
	private ProxyRegistry exporter;
	private PduServerConnection responder;
	private PacketReader inStream;
	private PacketWriter outStream;
	private int opnum;
	private long callId;
	private int callFlags;
	private Uuid ipid;
	private int authLength;
	private Uuid activityId;
	/**
	 * Package-visible because dispatch passes it to the executor together with the task.
	 */
	CallerCredentials credentials;
	
	RequestTask(ProxyRegistry exporter, PduServerConnection responder, PacketReader inStream, PacketWriter outStream, int opnum, long callId, int callFlags, Uuid ipid, Uuid activityId, int authLength, CallerCredentials credentials)
	{
		this.responder = responder;
		this.exporter = exporter;
		this.inStream = inStream;
		this.outStream = outStream;
		this.opnum = opnum;
		this.callId = callId;
		this.callFlags = callFlags;
		this.ipid = ipid;
		this.activityId = activityId;
		this.authLength = authLength;
		this.credentials = credentials;
	}
	
	private RequestTask()
	{
	}
	
	public void execute()
	{
		handle();
	}
	
	private void handle()
	{
		try
		{
			// Output written by the handlers becomes the response body.
			outStream.setResponseMode(true);
			AutomationException me = null;
			
			// A null IPID is answered with an error response through the MarshalledException
			// handler below.
			if (ipid == null)
			{
				Log.log(1, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
				throw new MarshalledException(2147549459L);
			}

			// Set before any handler runs; the finally block clears it even when a handler throws.
			ObjectTable.setCausality(activityId);
			Log.log(3, decode("") + ipid + decode("") + opnum);
			
			// check for the exporter's built-in IRemUnknown interface
			if (ipid.equals(ProxyRegistry.getInstanceUuid()))
			{
				// Opnums 3, 4 and 5 go to query, release and locked release; any other opnum is
				// rejected.
				switch (opnum)
				{
					case 3:
						exporter.handleQueryInterface(inStream, outStream);
						break;
						
					case 4:
						exporter.handleRelease(inStream, outStream);
						break;
						
					case 5:
						exporter.handleReleaseLocked(inStream, outStream);
						break;
						
					default:
						Log.log(1, Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD, Integer.toString(opnum)));
						throw new MarshalledException(1745L);
				}				
			}
			else
			{
				// find the exported object for this IPID
				ExportedObject eop = ProxyRegistry.findByUuid(ipid);
				if (eop == null)
				{
					Log.log(1, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, ipid, Integer.toString(opnum)));
					Log.log(1, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, ProxyRegistry.getInstanceUuid()));
					throw new MarshalledException(2147549459L);
				}
				// The object's error, or null, is written into the reply header below rather than
				// thrown.
				me = eop.dispatchCall(inStream, outStream, ipid, opnum);
			}
	
			// Passed to sendFragmented; it stays 0 when the request carried no auth data.
			long wind = 0;
			if (authLength != 0)
			{
				wind = readAuthTrailer(inStream);
			}
	
			// split fully formed response
			byte[] data = outStream.toByteArray();
			// The body written so far is saved, a fresh child stream receives the error header,
			// and the saved body is appended after it, so the header comes before the results.
			outStream = outStream.createChild(true);
			outStream.setResponseMode(true);
			
			PduServerConnection.writeErrorResponse(outStream, me);
			outStream.writeRaw(data, 0, data.length, null);
			
			responder.sendFragmented(outStream, callId, callFlags, wind);
		}
		catch (MarshalledException me)
		{
			responder.sendResponse(me, callId, callFlags);
		}
		catch (IOException ioe)
		{
			// I/O failures are only logged, and no reply is sent for the call.
			Log.log(1, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, ioe));
		}
		catch (RuntimeException re)
		{
			// Any other runtime failure is logged and answered with a fixed error code.
			Log.log(1, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, re));
			responder.sendResponse(new MarshalledException(2147614719L), callId, callFlags);
		}
		finally
		{
			ObjectTable.clearCausality();
		}
	}

	/**
	 * Skips the padding, reads the 24-byte trailer (type byte, three more bytes, a 32-bit value
	 * and a 16-byte token) and returns the 32-bit value. With 40 bytes left, 16 are padding; with
	 * fewer than 24 left, nothing is read and 0 is returned.
	 */
	long readAuthTrailer(PacketReader ps) throws IOException
	{
		ps.begin(decode(""));
		// the 24-byte trailer follows the padding
		int length = ps.available() - 24;
		if (length >= 0)
		{
			byte[] pad = new byte[length];
			ps.readFully(pad, decode(""));
		
			int authtype = ps.readUnsignedByte(decode(""), decode(""));
			// An unexpected type is only logged, and reading continues.
			if (authtype != 10) Log.warn(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authtype));
			
			ps.readUnsignedByte(decode(""), decode(""));
			ps.readUnsignedByte(decode(""), decode(""));
			ps.readUnsignedByte(decode(""), decode(""));
			long auth = ps.readUint32(decode(""), decode(""));
			
			byte[] token = new byte[16];
			ps.readFully(token, decode(""));
			
			ps.end();
			return auth;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	* enqueue task on one of the dispatch queues
	*/
	static void dispatch(RequestTask event)
	{
		Object queueId = null;
		
		// Calls with the same queue key share a queue; with the option on, an unknown IPID falls
		// back to the activity id.
		if (useThreadContextProxy)
		{
			ObjectProxy eop = ProxyRegistry.findByUuid(event.ipid);
			queueId = eop == null ? event.activityId : eop.getThreadContext();
		}
		else queueId = event.activityId;
		
		Log.trace(decode("") + queueId);

		// If the executor refuses the task, the caller gets an error reply; a failure while
		// sending it is only logged.
		if (!Dispatch.getExecutor().executeOnce(event, queueId, event.credentials))
		{
			try
			{
				event.responder.sendResponse(new MarshalledException(2147549185L), event.callId, event.callFlags);
			}
			catch (Throwable t)
			{
				Log.warn(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, t));
			}
		}
	}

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
					key = 57;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 121;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
	
	/**
	 * Read once at class load.
	 */
	private static boolean useThreadContextProxy = DispatchOptions.useThreadContext();
}

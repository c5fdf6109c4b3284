/*
 * Serves one client connection of an RPC server. newPDU reads each PDU from the input and uses its
 * type to run the bind, alter-context or authentication handling, or to reassemble request
 * fragments by call id before handleRequest parses them and hands them to OxidResolver. A bind
 * sets fragmentSize and currentPdu, which later request handling and sendFragmented depend on, so
 * a bind must arrive before any request. Replies go to the output stream through sendBindAck,
 * handleAlterContext, sendResponse and sendFragmented; each builds the packet, then patches its
 * lengths, then writes it. A static list of ConnectionListener objects, shared by all connections,
 * is told of the first request and again when the connection closes, and can refuse the
 * connection.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server side of an RPC connection: reassembles incoming PDUs,
 * dispatches requests and sends the responses back to the client.
 */

class PduServerConnection implements PDUFeedable,D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
  private OutputStream out;
  private String[] serverNames;
  private int port;
  private InetAddress clientAddress;
  private int clientPort;
  /**
   * Post-incremented by each bind acknowledgement, so the first ack gets 1 and the next gets 2.
   */
  private int sequenceNumber = 1;
  private PrintStream logStream;
  /**
   * Prefix for log and warning messages, set to a fixed text once requests start.
   */
  private String label = xorString("");
  private boolean connectionNotified = true; // true until the listeners are told of this connection
  /**
   * Stays 0 until handleBind copies the client's receive fragment size into it; first-fragment
   * buffer sizing and sendFragmented both read it.
   */
  private int fragmentSize;  // maximum size for fragmented calls in this connection
  private CallerCredentials callerCredentials;
  private Uuid activityUuid;
  /**
   * Set by sendBindAck; its ntlmAuth is used by handleAuthRequest and disposed by the first
   * request PDU that follows.
   */
  private RpcBindRequest currentPdu;
  /**
   * Static, so every connection in the JVM notifies the same listeners; Vector's own locking
   * covers add and remove from other threads.
   */
  private static Vector connectionListeners = new Vector(); // of ConnectionListener objects
  /**
   * Keyed by the call id from the header; an entry lives from a call's first fragment until its
   * last fragment is appended.
   */
  private Hashtable pendingFragments = new Hashtable(); // of Long -> ByteArrayOutputStream
  /**
   * Counts every PDU passed to newPDU, dropped ones included, for log and warning messages.
   */
  private int pduCount;

  /**
   * Prepare the server-side connection
   * for a connection to the given port
   * from the client with the given address.
   */
  PduServerConnection(OutputStream out, String[] serverNames, int port, InetAddress clientAddress, int clientPort) {
    this.serverNames = serverNames;
    this.port = port;
    this.out = out;
    this.clientAddress = clientAddress;
    this.clientPort = clientPort;
  }

  /**
   * Takes the client's receive fragment size as this connection's fragmentSize before
   * acknowledging, then records the bind's interface id as the active one.
   */
  private final void handleBind(PacketReader reader) throws IOException {
    RpcBind bind = new RpcBind(reader);
    int maxPacketSize = bind.getRecvFragSize();
    fragmentSize = maxPacketSize;
    sendBindAck(bind);
    activityUuid = bind.getInterfaceId();
  }

  private final RpcBindRequest sendBindAck(RpcBind bind) throws IOException {
    PacketWriter writer = new PacketWriter(true, this.logStream);
    // The port is sent as its decimal text; the ack is kept in currentPdu so a later auth PDU can
    // reach its ntlmAuth.
    this.currentPdu = new RpcBindRequest(bind, this.sequenceNumber++, port+"");
    this.currentPdu.writeTo(writer);
    byte[] buf = writer.toByteArray();
    // Lengths are patched into the finished buffer because the total size and auth length are only
    // known after serialization.
    RpcHeader.writeLengths(buf, buf.length, currentPdu.getAuthLength(), true);
    writer.logPacket(buf);
    out.write(buf);
    return currentPdu;
  }

  /**
   * Marks callerCredentials authenticated only when the bind ack holds an authenticator, the PDU
   * has a trailer and authenticate accepts it; otherwise the names are kept with authenticated
   * false. A refused login is not an error here; it reaches listeners and scheduled calls only
   * through the credentials.
   */
  private final void handleAuthRequest(PacketReader p1) throws IOException {
    RpcHeader reqHdr = new RpcHeader(p1);
    Pdu p = new Pdu(p1, reqHdr);
    boolean accepted = false;
    if (currentPdu.ntlmAuth != null && p.trailer != null) {
      accepted = currentPdu.ntlmAuth.authenticate(p.ownerName, p.clientName, p.trailer, p.payload);
      Log.log(3, xorString("")+p.ownerName+""+p.clientName+xorString(""));
      callerCredentials = new CallerCredentialsImpl(p.ownerName, p.clientName, accepted);
      return;
    }
    Log.log(3, xorString("")+p.ownerName+""+p.clientName+xorString(""));
    callerCredentials = new CallerCredentialsImpl(p.ownerName, p.clientName, false);
  }

  /**
   * Switches activityUuid to the new interface and answers with an ack whose auth length is
   * written as 0; fragmentSize is left unchanged.
   */
  private final void handleAlterContext(PacketReader p1) throws IOException {
    RpcHeader reqHdr = new RpcHeader(p1);
    RpcAlterContext request = new RpcAlterContext(p1, reqHdr);
      activityUuid = request.getInterfaceId();
    RpcBindRequest bind = new RpcAckPacket(request, request.getTransferSyntaxVersion(), port+"");
      PacketWriter writer = new PacketWriter(true, this.logStream);
      bind.writeTo(writer);
      byte[] buf = writer.toByteArray();
      RpcHeader.writeLengths(buf, buf.length, 0, true);
      writer.logPacket(buf);
      out.write(buf);
  }

  static void printConnectionCount(java.io.PrintStream out) {
    // Prints the number of registered listeners, not of open connections.
    out.println(xorString("")+connectionListeners.size());
  }

  static void addConnectionListener(com.lantelio.jintegra.ConnectionListener listener) {
    connectionListeners.addElement(listener);
  }

  static void removeConnectionListener(com.lantelio.jintegra.ConnectionListener listener) {
    connectionListeners.removeElement(listener);
  }

  /**
   * For a new connection, listeners are asked in order and the loop stops at the first that
   * returns false, so later ones are not asked; missing credentials are passed as null names and
   * not authenticated. For a close, accepted never changes, so every listener is told and no
   * exception is thrown.
   */
  private final void notifyListeners(boolean newConnection) throws IOException {
    boolean accepted = true;
    Enumeration list = connectionListeners.elements();
    while (accepted && list.hasMoreElements()) {
      ConnectionListener lst = (ConnectionListener)list.nextElement();
      if (newConnection) {
        String userDomain = callerCredentials == null ? null : callerCredentials.getCallerDomain();
        String user = callerCredentials == null ? null : callerCredentials.getCallerUser();
        boolean isAuthenticated = callerCredentials == null ? false : callerCredentials.isCallerAuthenticated();
        accepted = lst.newConnection(this.clientAddress, userDomain, user, isAuthenticated);
      } else {
        lst.connectionClosed(this.clientAddress);
      }
    }
    // The exception propagates out of handleRequest and newPDU, so the request that triggered the
    // check is not dispatched.
    if (!accepted) throw new IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
  }

  /**
   * Reads alloc hint, context id and opnum after the common header, then the optional object UUID
   * and the interface pointer id after it. Calls with an object go to
   * OxidResolver.serverContext.scheduleCall with the caller's credentials; calls without one go to
   * OxidResolver.instance.handleRequest, which gets no credentials.
   */
  private final void handleRequest(PacketReader reader) throws IOException {
    RpcHeader header = new RpcHeader(reader);
    long allocHint = reader.readUint32(xorString(""), xorString(""));
    int callContextId = reader.readUnsignedShort(xorString(""), xorString(""));
    int opnum = reader.readUnsignedShort(xorString(""), xorString(""));
    Uuid object = null;
    Uuid objectInvoke = null;
      if (header.hasObjectUuid()) {
      object = reader.readUuid(xorString(""), xorString(""));
      reader.setAligned(true);
      objectInvoke = readObjectUuid(reader);
    }
    reader.setAligned(true);
    // Only the first request reaches this. The flag flips before notifying, so even if a listener
    // rejects, connectionClosed will still report the close.
    if (this.connectionNotified) {
      this.label = Messages.PRODUCT_NAME+xorString("");
      this.connectionNotified = false;
      this.notifyListeners(true);
    }
    if (object != null) {
      this.label = Messages.PRODUCT_NAME+xorString("");
      OxidResolver.serverContext.scheduleCall(this, reader, opnum, header.getCallId(), callContextId, object, objectInvoke, header.getAuthLength(), callerCredentials, logStream);
      return;
    }
    OxidResolver.instance.handleRequest(this, reader, opnum, header.getCallId(), callContextId, object, objectInvoke, header.getAuthLength(), logStream);
  }

  /**
   * Returns the UUID read after two shorts and two 32-bit values; the rest is read only to advance
   * the reader. When the count after that UUID is nonzero, each of the iRef entries has its
   * variable-size body skipped through readAndDiscard, and the reader then aligns to 8.
   */
  private final Uuid readObjectUuid(PacketReader reader) throws IOException {
    reader.begin(xorString(""));
    reader.begin(xorString(""));
    reader.readUnsignedShort(xorString(""), xorString(""));
    reader.readUnsignedShort(xorString(""), xorString(""));
    reader.end();
    reader.readUint32(xorString(""), xorString(""));
    reader.readUint32(xorString(""), xorString(""));
    Uuid iPid = reader.readUuid(xorString(""), xorString(""));
    long syntax = reader.readUint32(xorString(""), xorString(""));
    if (syntax != 0) {
      reader.begin(xorString(""));
      long iRef = reader.readUint32(xorString(""), xorString(""));
      reader.readUint32(xorString(""), xorString(""));
      for (int i = 0; i < iRef; i++) {
        reader.begin(xorString(""));
        reader.readUuid(xorString(""), xorString(""));
        long refSize = reader.readUint32(xorString(""), xorString(""));
        reader.readUuid(xorString(""), xorString(""));
        reader.readUint32(xorString(""), xorString(""));
        readAndDiscard(reader, refSize, xorString(""));
      }
      reader.alignTo(8);
      reader.end();
    }
    reader.end();
    return iPid;
  }

  private static void readAndDiscard(PacketReader reader, long count, String name) throws IOException {
    // Skips count bytes through a buffer of at most 4096 bytes; count 10000 reads 4096, 4096 and
    // 1808, while count 0 reads nothing.
    byte[] chunk = new byte[(int)Math.min(count, 4096L)];
    while (count > 0) {
      int n = (int)Math.min(count, (long)chunk.length);
      reader.readFully(chunk, 0, n, name);
      count -= n;
    }
  }

  public void connectionClosed() {
    // Only a connection whose listeners were told of it reports a close, and
    // notifyListeners(false) cannot throw because the close path never rejects.
    if (!connectionNotified) {
      try {
        notifyListeners(false);
      } catch (IOException e) {
        // no answer to give on a closed connection
      }
    }
  }

  /**
   * Handles one incoming PDU of the connection:
   * a bind, an alter_context, an auth3 or a (possibly fragmented) request.
   */
  public void newPDU(InputStream p1) throws IOException {
    // Supplies the header size and the PDU type codes this method compares against.
    IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
      ++pduCount;
    PacketReader reader = new PacketReader(true, p1, logStream);
    // Reads the fixed-size header first, so the fragment length in it tells how many more bytes
    // belong to this PDU.
    byte[] headerBuf = new byte[header.getValue(21)];
    reader.readFully(headerBuf,0,headerBuf.length,null);
    int length = RpcHeader.readFragLength(headerBuf, true);
    byte[] propertyBlob = new byte[length];
        // A fragment length shorter than the header cannot hold it, so the PDU is logged and
        // dropped and the connection keeps reading.
        if (length<headerBuf.length) {
            Object[] params = new Object[]{label,Integer.toString(pduCount),Integer.toString(headerBuf.length),Integer.toString(length)};
            Log.warn(Messages.translate(Messages.PDU_HEADER_LARGER_THAN_BODY,params));
            reader.logPacket(headerBuf);
            return;
        }
    System.arraycopy(headerBuf,0,propertyBlob,0,headerBuf.length);
    // propertyBlob now holds the whole PDU with its header, and each handler re-parses it from the
    // start.
    reader.readFully(propertyBlob,headerBuf.length,propertyBlob.length-headerBuf.length,null);
    byte pdutype = RpcHeader.getPacketType(propertyBlob);
    if (pdutype==header.getValue(3)) {
          reader.logPacket(propertyBlob);
          this.handleBind(new PacketReader(true, new ByteArrayInputStream(propertyBlob), logStream));
          return;
    }
    if (pdutype==header.getValue(6)) {
          this.handleAlterContext(new PacketReader(true, new ByteArrayInputStream(propertyBlob), logStream));
          return;
    }
    if (pdutype==header.getValue(8)) {
          this.handleAuthRequest(new PacketReader(true, new ByteArrayInputStream(propertyBlob), logStream));
          return;
    }
    // Any type other than the three handled above and the request type is logged, then raised as a
    // RuntimeException rather than an IOException.
    if (pdutype!=header.getValue(0)) {
          reader.logPacket(propertyBlob);
          Object[] params = new Object[]{label,Integer.toString(pduCount),Integer.toString(pdutype),};
          Log.warn(Messages.translate(Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,params));
      throw new RuntimeException(Messages.translate(Messages.EXPECTED_REQUEST_BUT_GOT, ""+pdutype));
    }
    // This is a request.
    if (currentPdu.ntlmAuth != null) {
      currentPdu.ntlmAuth.dispose();
      currentPdu.ntlmAuth = null;
    }
    boolean newFragment = false;
    // Fragments are matched to their call by this id; an id with no pending entry starts a new
    // call.
    Long callID = new Long(RpcHeader.readCallId(propertyBlob, true));
    ByteArrayOutputStream sizer = (ByteArrayOutputStream)pendingFragments.get(callID);
    if (sizer==null) {
          // A call that fits in one PDU bypasses the fragment buffer entirely.
          if (RpcHeader.isLastFragment(propertyBlob)) {
            // A complete call in a single PDU.
              Log.log(3, label+pduCount+xorString("")+callID);
              reader.logPacket(propertyBlob);
              this.handleRequest(new PacketReader(true, new ByteArrayInputStream(propertyBlob), logStream));
              return;
        }
      newFragment = true;
    }
    PacketReader sizeReader = reader.createOverBytes(propertyBlob);
    RpcHeader rpcHeader = new RpcHeader(sizeReader);
    int pad = rpcHeader.getAuthLength();
    // pad is the number of bytes stripped from the end of a first or middle fragment: the auth
    // data plus 8 more, so auth length 16 gives 24; without auth it stays 0.
    if (pad!=0) pad += 8; // if authentication is present
    // Stub data starts 24 bytes in, or 40 when the header flags an object UUID.
    int payloadOffset = 24 + (rpcHeader.hasObjectUuid()?16:0);
    if (newFragment) {
      Log.log(3, label+pduCount+xorString("")+callID);
      // First fragment of a fragmented call: use the value after the header, within the negotiated fragment size, to pre-size the buffer.
      int allocHint = (int)sizeReader.readUint32(xorString(""), xorString(""));
      // A 1024-byte first PDU with hint 5000, fragmentSize 4280 and no object UUID gives max(1024,
      // 4280 + 24) = 4304; the buffer still grows beyond that if needed.
      int initialSize = Math.max(propertyBlob.length, Math.min(allocHint, fragmentSize) + payloadOffset);
      ByteArrayOutputStream inVec = new ByteArrayOutputStream(initialSize);
      pendingFragments.put(callID, inVec);
      // The first fragment is kept with its header, so handleRequest can parse the reassembled
      // bytes like a single PDU.
      inVec.write(propertyBlob, 0, propertyBlob.length-pad);
    } else if (!RpcHeader.isLastFragment(propertyBlob)) {
      Log.log(3, label+pduCount+xorString("")+callID);
      // otherwise throw this fragment into the queue...
      sizer.write(propertyBlob, payloadOffset, propertyBlob.length - pad - payloadOffset);
      return;
    } else {
      // Last fragment: dispatch the reassembled request, as above.
      Log.log(3, label+pduCount+xorString("")+callID);
      // The last fragment's tail is written through to the end of the PDU, with no pad removed.
      sizer.write(propertyBlob, payloadOffset, propertyBlob.length - payloadOffset);
      // Removing the entry lets a later PDU with the same call id start a fresh call.
      pendingFragments.remove(callID);
      byte[] b1 = sizer.toByteArray();
      reader = sizeReader;
      reader.logPacket(b1);
      this.handleRequest(new PacketReader(true, new ByteArrayInputStream(b1), logStream));
    }
  }

  /**
   * Sends the given response to the client.
   * @param response the response to send
   * @param callId the id of the client's request, used to match request and response
   */
  final synchronized void sendResponse(MarshalledException response, long callId, int allocHint) {
    // Shares the lock with sendFragmented on this connection, so bytes of different replies do not
    // interleave on out.
    IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
    try {
      // The response is serialized into its own buffer first and then copied after the header; an
      // IOException while writing is dropped, so the caller gets no signal.
      PacketWriter stubData = new PacketWriter(true, logStream);
      response.writeTo(stubData);
      byte[] stubDataBuf = stubData.toByteArray();
      PacketWriter writer = new PacketWriter(true, logStream);
      RpcHeader outgoingResponseHeader = new RpcHeader(header.getValue(2), header.getValue(26), callId);
      outgoingResponseHeader.writeTo(writer);
      writer.writeRaw(stubDataBuf,0,stubDataBuf.length,null);
      byte[] b1 = writer.toByteArray();
      // The auth length is patched as 0 because no auth trailer is added.
      RpcHeader.writeLengths(b1, b1.length, 0, true);
      writer.logPacket(b1);
      out.write(b1);
      out.flush();
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * Writes a response that passes an exception thrown in server code
   * back to the client.
   * @param writer a PacketWriter that is to hold the response
   * @param exception the exception, or null for an empty response
   */
  static final void writeErrorResponse(PacketWriter writer, AutomationException exception) throws IOException {
        // A null exception yields just two zero 32-bit values inside one begin/end block.
        writer.begin(xorString(""));
        writer.writeUint32(0L,xorString(""),xorString(""));
        if (exception==null) {
              writer.writeUint32(0L,xorString(""),xorString(""));
              writer.end();
              return;
        }
        // Otherwise a new referent id marks the error object as present, followed by its nested
        // header fields and first UUID.
        writer.writeUint32(writer.nextReferentId(),xorString(""),xorString(""));
        writer.begin(xorString(""));
        writer.writeUint32(1,xorString(""),xorString(""));
            writer.writeUint32(0L,xorString(""),xorString(""));
        writer.begin(xorString(""));
        writer.writeUuid(ComConstants.ERR_UUID1,xorString(""));
      // The exception is serialized once into a throwaway writer only to measure it; the copy that
      // is sent is written below through a child writer.
      PacketWriter errorScWriter = new PacketWriter(true, null);
      StdObjRef.writeErrorCustomObjRef(errorScWriter,exception);
      int sz = errorScWriter.toByteArray().length-4;
      // Rounds sz up to a multiple of 8: sz 13 gives overflow 3 and 16, while sz 16 gives overflow
      // 8, treated as 0, and stays 16.
      int overflow = (8-(sz%8));
      // size rounded up to a multiple of 8
      writer.writeUint32(sz+(overflow==8?0:overflow),xorString(""),xorString(""));
      writer.writeUuid(ComConstants.ERR_UUID3,xorString(""));
    // The child writer's bytes are appended raw after the size and the second UUID.
    PacketWriter customObjWriter = writer.createChild(true);
    StdObjRef.writeErrorCustomObjRef(customObjWriter,exception);
      byte[] blob = customObjWriter.toByteArray();
      writer.writeRaw(blob,0,blob.length,null);
  }

  /**
   * Send the requested data over the connection in RPC fragments if necessary.
   */
  final synchronized void sendFragmented(PacketWriter data, long callId, int allocHint, long authContext) {
    // Splits dataBuf into slices of at most fragmentSize - 24 bytes; fragmentSize 4280 and 10000
    // bytes give slices of 4256, 4256 and 1488, and empty data sends nothing.
    IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
    int maxFragmentSize = fragmentSize - 24; // 24 bytes for request header without auth info
    try {
      byte[] dataBuf = data.toByteArray();
      for (int sent=0; sent < dataBuf.length; ) {
        int fragSize = dataBuf.length - sent;
        if (fragSize > maxFragmentSize) {
          fragSize = maxFragmentSize;
          // Once a slice is cut short, authContext is cleared for it and every later fragment, so
          // only a reply that fits in one fragment carries the auth trailer.
          authContext = 0;
        }
        // The first slice gets the getValue(24) flag and the slice reaching the end gets
        // getValue(25); a single-fragment reply gets both.
        int flags = (sent==0?header.getValue(24) : 0)|(fragSize == dataBuf.length - sent ? header.getValue(25) : 0);
        PacketWriter reply = new PacketWriter(true, logStream);
        RpcHeader partHdr = new RpcHeader(header.getValue(1), flags, callId);
        partHdr.writeTo(reply);
        // Every fragment repeats the total data length, not its own slice length.
        reply.writeUint32(dataBuf.length, xorString(""), xorString(""));
        reply.writeShort(allocHint, xorString(""), xorString(""));
        reply.writeByte(0, xorString(""), xorString(""));
        reply.writeByte(0,xorString(""),xorString(""));

        reply.writeRaw(dataBuf, sent, fragSize, null);
        // The trailer pads to 16, records the pad count, then writes the context id and a 16-byte
        // block whose first byte is 1.
        if (authContext!=0) {
          reply.begin(xorString(""));
          int beforeAuth = reply.getPosition();
          reply.setAligned(true);
          reply.align(16);
          int padded = reply.getPosition();
          int authLength = padded - beforeAuth;
          reply.writeByte(10, xorString(""), xorString(""));
          reply.writeByte(2, xorString(""), xorString(""));
          reply.writeByte(authLength, xorString(""), xorString(""));
          reply.writeByte(0, xorString(""), xorString(""));
          reply.writeUint32(authContext, xorString(""), xorString(""));byte[] b1 = new byte[16];
              b1[0]=(byte)1;
            reply.writeRaw(b1, 0, b1.length, xorString(""));
            reply.end();
        }
        byte[] buf = reply.toByteArray();
        // An auth length of 16 is patched in only when the trailer was written.
        RpcHeader.writeLengths(buf, buf.length, authContext==0?0:16, true);
        reply.logPacket(buf);
        out.write(buf);
        out.flush();
          // Advancing by fragSize ends the loop exactly at dataBuf.length.
          sent += fragSize;
      }
    } catch (IOException e) {
      // ignore
    }
  }

    /**
     * Returns a new string in which each character is XORed with one of five fixed values chosen
     * by its index modulo 5; the argument is left unchanged.
     */
    private static String xorString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 16;
                    break;
                case 1:
                    chars[i] ^= 121;
                    break;
                case 2:
                    chars[i] ^= 21;
                    break;
                case 3:
                    chars[i] ^= 93;
                    break;
                default:
                    chars[i] ^= 31;
                    break;
            }
        }
        return new String(chars);
    }
}

/*
 * Builds and sends one remote procedure call over a client connection and reads back its result.
 * invoke stores the connection and cookie, then has the subclass serialize its arguments through
 * writeBody (UnAdvise's version calls writeHeader first). It splits that body into fragments sized
 * to the connection's maximum, each with its own common header, request fields and, when
 * authenticated, a padded trailer from writeAuth. The reply fragments are stripped of header and
 * trailer bytes, joined into responseData and passed to readBody, which can use readResponseHeader
 * to turn a marshalled error into error. setVersion must run before writeHeader, and the causality
 * uuid taken in writeHeader is released in invoke's finally block.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Remote Procedure Call abstract class
 */
abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
  /**
   * Set by invoke before writeBody runs, so it is only meaningful during and after a call.
   */
  ClientConnectionHandler connection;
  /**
   * Set by invoke before writeBody; writeHeader uses it to acquire a causality uuid, and a zero
   * value skips the release in invoke's finally block.
   */
  long cookie;
  /**
   * Holds the causality uuid from writeHeader; invoke's finally releases it only when it is
   * non-null and the cookie is non-zero.
   */
  Uuid uuid = null;

  /**
   * Must be made non-zero through setVersion before writeHeader runs, or writeHeader throws.
   */
  int majorVersion = 0;
  int minorVersion = 0;

  /**
   * Computed once in the static block from the header provider's value plus 8; invoke adds 16 to
   * it when a machine uuid is sent.
   */
  private static int headerSize = 0;
  /**
   * Fragments that carry an auth trailer are padded so that header plus stub data is a multiple of
   * this value.
   */
  private static int alignment = 16;

  /**
   * The whole serialized body, captured once in invoke and then sliced into fragments.
   */
  private byte[] requestData;
  /**
   * The joined reply stub data; checkedLength uses its length as the upper bound for entry
   * lengths.
   */
  private byte[] responseData;

  /**
   * Filled by readError when the response carries a marshalled error; it stays null otherwise.
   */
  AutomationException error;

  static {
    // do once and only once
    headerSize = ((IRpcCommonHeader)InternalInstanciator.getObj(new RpcHeaderProvider())).getValue(21) + 8;
  }

  /**
   * Written into every fragment's request fields to select the remote operation.
   */
  abstract int getOpnum();
  /**
   * Used in log lines and as the key for acquiring and releasing the causality uuid.
   */
  abstract String getOperationName();
  AutomationException getError() {
    return error;
  }


  void setUuid(Uuid uuid) {
    this.uuid = uuid;
  }

  void setVersion(int major, int minor) {
    majorVersion = major;
    minorVersion = minor;
  }

  /**
   * Writes the common header at the start of the request body.
   * @param writer
   */
  final void writeHeader(PacketWriter writer) throws IOException {

   
    // Zero means setVersion was never called.
    if (majorVersion == 0) {
      throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
    }
    writer.begin(decryptString(""));

    writer.begin(decryptString(""));

    // The version pair goes inside the inner section opened just above; end() closes that section
    // before the two zeros that follow.
    writer.writeShort(majorVersion, decryptString(""), decryptString(""));
    writer.writeShort(minorVersion, decryptString(""), decryptString(""));

    writer.end();
    writer.writeUint32(0L, decryptString(""), decryptString(""));
    writer.writeUint32(0L, decryptString(""), decryptString(""));

    // The uuid stored here is the one invoke's finally block releases, so writeHeader must run
    // inside invoke, after cookie is set.
    uuid = ObjectTable.acquireCausality(cookie, getOperationName());
    writer.writeUuid(uuid, decryptString(""));
    
    writer.writeUint32(0L, decryptString(""), decryptString(""));
    
    writer.end();

  }

  /**
   * Writes the authentication trailer, unless the connection uses no authentication.
   * @param writer
   * @throws IOException 
   */
  
  private final void writeAuth(ClientConnectionHandler connection, PacketWriter writer) throws IOException {
	  // Without authentication nothing is written, matching the zero trailer length invoke uses
	  // when sizing fragments.
	  if (connection.getAuthentication() instanceof NullAuth) {
		  return;
	  }
	  
	  writer.setLittleEndian(true);
	  
	  writer.begin(decryptString(""));
	  long objectRefId = connection.getAuthContextId();

	  // The position difference around align() is the number of pad bytes added; for example,
	  // position 90 aligned to 16 moves to 96, giving 6.
	  int marshalStart = writer.getPosition();

	  writer.align(Rpc.alignment);

	  int marshalSize = writer.getPosition() - marshalStart;
	  
	  // authentication trailer header
	  writer.writeByte(10, decryptString(""), decryptString(""));
	  writer.writeByte(2, decryptString(""), decryptString(""));
	  // Records the pad count measured above so the receiver can strip the padding before the
	  // trailer.
	  writer.writeByte(marshalSize, decryptString(""), decryptString(""));
	  writer.writeByte(0, decryptString(""), decryptString(""));
	  // The connection's auth context id identifies the security context for this trailer.
	  writer.writeUint32(objectRefId, decryptString(""), decryptString(""));

	  byte[] b = {(byte)3, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};	  
	  b[0] = (byte)1;
	  writer.writeRaw(b, 0, b.length, decryptString(""));

	  writer.end();

  }
  
  /**
   * Reads the common header of the response and picks up any marshalled error.
   * @param reader
   */
  void readResponseHeader(PacketReader reader) throws IOException {

    // When this flag is set, the loop below ignores the count and handles exactly one entry before
    // breaking.
    boolean T = Dispatch.flowFlag;
    
    reader.begin(decryptString(""));

    reader.readUint32(decryptString(""), decryptString(""));
    // A zero count means no references follow and only the outer section is closed.
    long numOfObjectUuids = reader.readUint32(decryptString(""), decryptString(""));
    if (numOfObjectUuids != 0) {
      reader.begin(decryptString(""));
      long moustache = reader.readUint32(decryptString(""), decryptString(""));
      reader.readUint32(decryptString(""), decryptString(""));
      for (int i = 0; T || i < moustache; i++) {
        Uuid refUuid = ComConstants.NULL_UUID;
        reader.begin(decryptString(""));
        reader.alignTo(8);
        // Only the first entry reads a reference uuid, so later entries keep NULL_UUID and pass
        // the uuid test below.
        if (i == 0) {
          refUuid = reader.readUuid(decryptString(""), decryptString(""));
        }
        long refType = reader.readUint32(decryptString(""), decryptString(""));
        // Rejects lengths that are negative or longer than the whole response before any array is
        // allocated.
        int refLength = checkedLength(refType);
        Uuid iid = reader.readUuid(decryptString(""), decryptString(""));
        
        Log.log(3, decryptString("") + refUuid + decryptString("") + iid);
        if (refUuid.equals(ComConstants.ERR_UUID1)
          || refUuid.equals(ComConstants.ERR_UUID2)
          || refUuid.equals(ComConstants.NULL_UUID)){
          if (iid.equals(ComConstants.ERR_UUID3)) {
            // An error entry's bytes are copied out and decoded on a separate reader by readError.
            final byte[] marshalledError = new byte[refLength];
            reader.readFully(marshalledError, null);
            readError(reader, marshalledError);
            if(T) {
              reader.readUint32(decryptString(""), decryptString(""));
              reader.readFully(new byte[refLength], decryptString(""));
            }
          } else {
            // Entries that are not errors are skipped by consuming a count and refLength bytes.
            reader.readUint32(decryptString(""), decryptString(""));
            reader.readFully(new byte[refLength], decryptString(""));
          }
        } else {
          reader.readUint32(decryptString(""), decryptString(""));
          reader.readFully(new byte[refLength], decryptString(""));
        }
        
        reader.end();
        if (T) {
          break;
        }
      }
      reader.alignTo(8);
      reader.end();
    }

    reader.end();
  }

  /**
   * The limit is responseData's length once it exists, otherwise Integer.MAX_VALUE; the cast is
   * then lossless.
   */
  private int checkedLength(long length) throws IOException {
    long limit = responseData != null ? responseData.length : Integer.MAX_VALUE;
    if (length < 0 || length > limit) {
      throw new IOException("Invalid length in response: " + length);
    }
    return (int) length;
  }

  void readError(PacketReader reader, byte[] marshalledError)
    throws IOException {
    // Parsing happens on a fresh little-endian reader over the copied bytes, so the outer reader's
    // position is not disturbed.
    reader = reader.createOverBytes(marshalledError);
    reader.setLittleEndian(true);
    StdObjRef err = new StdObjRef(false, false, reader);
    // Consumes whatever the object reference left unread, then converts the reference into the
    // exception kept in error.
    reader.readFully(new byte[marshalledError.length - reader.getPosition()], decryptString(""));
    error = err.toException();
  }

  /**
   * Subclasses returning true make invoke wait for fragments instead of decoding a reply, so
   * readBody is not called on that path.
   */
  boolean isFragmented() {
    return false;
  }

  /**
   * The marshalled body of the request.
   * @return byte[] requestData
   */
  byte[] getRequestData() { return requestData; }
  byte[] getResponseData() { return responseData; }

  /**
   * Sends this request, split into fragments, and reads the response.
   */
  void invoke(final ClientConnectionHandler connection, Uuid machineUuid,
              long cookie, Uuid iid) throws IOException {

    // The handler must already be marked in use; finally releases it on every exit.
    if (!connection.inUse) {
      throw new RuntimeException(Messages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
    }

    try {

      this.connection = connection;
      
      this.cookie = cookie;
      
      // Selects the interface before newWriter so the writer and context id match iid.
      connection.selectInterface(iid);

      PacketWriter writer = connection.newWriter();

      writer.setLittleEndian(true);
      
      // Reserves 24 bytes, or 40 when a machine uuid adds 16, before the body is written.
      writer.reserve(machineUuid == null ? 24  : 40);

      writeBody(writer);

      // The body is serialized once; every fragment slices from this array.
      requestData = writer.toByteArray();

      int maxFragment = connection.getMaxFragmentSize();

      long bytesWritten = 0;
      
      int totalBytesRemaining  = requestData.length;

      boolean firstFragment = true;
      
      // auth trailer header and body, none without authentication
      int auth_trailer_length = (connection.getAuthentication() instanceof NullAuth)  ? 0 : 24;

      int fragmentHeaderLength = headerSize + (machineUuid == null ? 0 : 16);
      
      // For example, with a maximum of 5840, a header of 40 and a trailer of 24, up to 5776 stub
      // bytes fit before padding is taken off.
      int maxStubDataLength = (maxFragment - (fragmentHeaderLength) - auth_trailer_length);
      
      if(auth_trailer_length != 0) {
    	  
    	   // we have auth padding to calculate
    	  
    	   int paddingLength = alignment - (fragmentHeaderLength + maxStubDataLength) % alignment;
    	   
    	   // A remainder of zero would give a full 16, so it is mapped to no padding; for example,
    	   // header plus stub of 90 gives 6, and 96 gives 0.
    	   paddingLength = paddingLength == alignment ? 0 : paddingLength;
    	   maxStubDataLength -= paddingLength;
    	   
      }

      long callId = connection.nextCallId();
      Log.log(2, decryptString("") + getOperationName() + decryptString("") + callId + decryptString("") + machineUuid);
      
      while(totalBytesRemaining > 0) {
    	  
        // Each fragment takes the smaller of the remaining bytes and the per-fragment limit.
        int stubDataToSend = totalBytesRemaining > maxStubDataLength ? maxStubDataLength : totalBytesRemaining;

        int totalFragmentPacketLength = fragmentHeaderLength + stubDataToSend + auth_trailer_length;

        // pad to the alignment when an auth trailer follows
        if(auth_trailer_length != 0) {
      	  int paddingLength = alignment - (fragmentHeaderLength + stubDataToSend) % alignment;
      	  totalFragmentPacketLength += paddingLength == alignment ? 0 : paddingLength;
        }
        
        // True when the rest fits, which marks this as the last fragment.
        boolean fragmentContainsFinalData = (totalBytesRemaining <= maxStubDataLength);

        // a request sent in a single fragment is not logged here
        if(!firstFragment || !fragmentContainsFinalData){
          if(firstFragment){
            Log.log(3, decryptString("") +  getOperationName() + decryptString("") + callId );
          } else if(fragmentContainsFinalData){
            Log.log(3, decryptString("") +  getOperationName() + decryptString("") + callId);
          } else {
            Log.log(3, decryptString("") +  getOperationName() + decryptString("") + callId);
          }
        }
        
        IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // ORs together the provider's flag values for first fragment, last fragment and presence
        // of a machine uuid.
        int flags = (firstFragment ? header.getValue(24) : 0)
                    | (fragmentContainsFinalData ? header.getValue(25) : 0)
                    | (machineUuid != null ? header.getValue(27) : 0);

        firstFragment = false;

        RpcHeader commonHeader = new RpcHeader(
            header.getValue(0),
            flags, callId, totalFragmentPacketLength,
            connection.getAuthentication() instanceof NullAuth ? 0 : 16);

        writer= connection.newWriter();

        commonHeader.writeTo(writer);

        // Every fragment carries the total body length, not the size of its own slice.
        writer.writeUint32(requestData.length, decryptString(""), decryptString(""));
        writer.writeShort(connection.getContextId(iid), decryptString(""), decryptString(""));
        writer.writeShort(getOpnum(), decryptString(""), decryptString(""));
        
        if(machineUuid != null) {
          // Object UUID
          writer.writeUuid(machineUuid, decryptString(""));
        }

        // write stub request
        writer.writeRaw(requestData, (int)bytesWritten, stubDataToSend, null);

        totalBytesRemaining -= stubDataToSend;
        bytesWritten += stubDataToSend;

        writer.setLittleEndian(true);
        // write the auth context
        writeAuth(connection, writer);

        // send the fragment
        connection.send(writer.toByteArray());

        writer.logPacket(writer.toByteArray());

      }

      boolean expectFragmentedResponse = isFragmented();

      if(expectFragmentedResponse) {
        // the call will come back in fragments

        connection.awaitFragments(new Long(callId));
      } else {
        // Collects the reply fragments matched by callId.
        Vector<?> fragments = connection.receiveFragments(new Long(callId));

        byte[] buffer = (byte[]) fragments.firstElement();

        PacketReader reader = connection.newReader(buffer);

        // The last-fragment bit is read from the first buffer and later passed to
        // newResponseReader.
        boolean lastFragment = RpcHeader.isLastFragment(buffer);

        RpcHeader resp = new RpcHeader(reader);

        IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);

        // got non response packet.
        if(resp.getPacketType() != header.getValue(1)) {
          // A fault packet is decoded and rethrown as AutomationException with its code; any other
          // type raises a RuntimeException.
          if(resp.getPacketType() == header.getValue(2)) {
            // fault response
            MarshalledException th = new MarshalledException(reader);
            writer.logPacket(buffer);
            Object[] args = {Long.toString(th.getErrorCode()),
                             getOperationName(),
                             Long.toString(callId)};
            Log.error(Messages.translate(Messages.RPC_FAULT_RECEIVED, args));
            throw new AutomationException(th.getErrorCode(), Messages.INVOKE);
          } else {
            Object[] args = {getOperationName(),
                             Long.toString(callId),
                             Integer.toString(resp.getPacketType())};
            Log.error(Messages.translate(Messages.RPC_PROTOCOL_ERROR, args));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESPONSE_BUT_GOT, Integer.toString(resp.getPacketType())));
          }
        }

        Log.log(2, decryptString("") +  getOperationName() + decryptString("") + callId);

        // size hint for the response buffer
        long atCallId = reader.readUint32(decryptString(""), decryptString(""));
        reader.readUnsignedShort(decryptString(""), decryptString(""));
        reader.readByte(decryptString(""), decryptString(""));
        reader.readByte(decryptString(""), decryptString(""));

        int sizeOfAuthverref = resp.getAuthLength();
        
        // Bytes dropped from each fragment: 24 header bytes plus, when authenticated, 8
        // trailer-header bytes and the auth data; for example, an auth length of 16 gives 48, so a
        // 200-byte fragment contributes 152.
        sizeOfAuthverref = sizeOfAuthverref == 0 ? 0 : (8 + sizeOfAuthverref);
        sizeOfAuthverref += 24;
        long fragmentBytes = 0;
        for(Enumeration<?> en = fragments.elements(); en.hasMoreElements(); ) {
          fragmentBytes += ((byte[])en.nextElement()).length;
        }
        // The capacity is the smaller of the declared size and the bytes actually received,
        // clamped at zero.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int)Math.max(0L, Math.min(atCallId, fragmentBytes)));
        
        for(Enumeration<?> en = fragments.elements(); en.hasMoreElements(); ) {
          byte[] fragment = (byte[])en.nextElement();
          // Copying starts after the 24-byte header and leaves out the trailing auth bytes counted
          // above.
          out.write( fragment, 24, fragment.length - sizeOfAuthverref);
        }
        
        responseData = out.toByteArray();

        writer.logPacket(responseData);

        reader = connection.newResponseReader(responseData, lastFragment);

        reader.setLittleEndian(true);

        // call reader.
        readBody(reader);

      }

    } finally {
      // Released only when writeHeader acquired a uuid for a non-zero cookie.
      if(cookie != 0 && uuid != null){
        ObjectTable.releaseCausality(cookie, getOperationName(), uuid);
      }
    	ClientConnectionHandler.release(connection);
    }
  }

  abstract void writeBody(PacketWriter writer) throws IOException;
  abstract void readBody(PacketReader reader) throws IOException;

  // decodes the obfuscated string constants
  private static String decryptString(String encrypted) {

    char[] chars = encrypted.toCharArray();

    for (int encrypt = 0; encrypt != chars.length; encrypt++) {
      int baseCodePoint = encrypt;
      // The XOR key cycles by position modulo 5; for example, index 7 gives 2 and uses '='.
      switch (encrypt % 5) {
       case 0:
      	 baseCodePoint = chars[encrypt] ^ 'I';
      	 break;
       case 1:
      	 baseCodePoint = chars[encrypt] ^ '4';
      	 break;
       case 2:
      	 baseCodePoint = chars[encrypt] ^ '=';
      	 break;
       case 3:
      	 baseCodePoint = chars[encrypt] ^ 'F';
      	 break;
       default:
      	 baseCodePoint = chars[encrypt] ^ 'k';
      }
      chars[encrypt] = (char)baseCodePoint;
      
      
    }
    return new String(chars);
  }

}

package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to marshal out objects from Java.
 */
final class ExportedObject extends ObjectProxy {
  /**
   * Maps ipids to the InterfaceDesc of the interface each represents.
   */
  private Hashtable ipidInterfaces = new Hashtable();

  /**
   * Maps connection point ipids to their DispatchRegistry.
   */
  private Hashtable sinkProxies = new Hashtable();

  private static long objectIdCounter = System.currentTimeMillis();

  private static Object idLock = new Object();

  private long objectId;

  /**
   * The ipids of the interfaces that every exported object supports.
   */
  private Uuid        dispatchIpid = new Uuid(),
                      containerIpid = new Uuid(),
                      errorInfoIpid = new Uuid(),
                      connectionIpid = new Uuid(),
                      stubIpid = new Uuid(),
                      enumConnectionsIpid = new Uuid();
  long refCount = 0;

  private long lastUsedTime = System.currentTimeMillis();

  int instanceNumber;

  static volatile int instanceCount = 0;

  Throwable lastError = null;

  /**
   * Increments the reference counter by the stated amount.
   *
   * <p>Unless countZeroTime is -1 it is set back to zero.</p>
   *
   * @param increment value to add to the reference count
   *
   * @see ObjectProxy#countZeroTime
   */
  synchronized void addReference(int increment) {
    refCount += increment;
    if (countZeroTime != -1) {
      countZeroTime = 0;
    }
    Log.log(3, decodeString("") + refCount + decodeString("") + this);
  }

  /**
   * Decreases the reference count and releases the resources of this
   * object once it reaches zero.
   *
   * @param decrement value to subtract from the reference count
   */
  synchronized void release(long decrement) {
    refCount -= decrement;
    Log.log(3, decodeString("") + refCount + decodeString("") + this);
    if (refCount == 0) {
      Log.log(3, this + decodeString(""));
      releaseResources();
    } else if (   countZeroTime != -1
               && refCount == 1
               && ObjectProxy.releaseDelay != 0) {
      countZeroTime = System.currentTimeMillis() + ObjectProxy.releaseDelay;
    }
  }

  /**
   * Returns the milliseconds until this object should be checked
   * again. An object still referenced but unused for six minutes is
   * released by force.
   *
   * @param now the current time in milliseconds
   *
   * @return milliseconds until the next check
   */
  synchronized long getTimeToLive(long now) {
    if (refCount == 0) {
      return 120000;
    }
    Log.log(3, this + decodeString("") + (now - lastUsedTime) / 1000 + decodeString(""));
    if (lastUsedTime < now - 360000) {
      Log.log(2, this + decodeString("") + 6 + decodeString(""));
      release(refCount);
      return 120000;
    } else {
      return lastUsedTime + 360000 - now;
    }
  }

  /**
   * Unregisters all ipids and the oid of this object and drops the
   * reference to the target object.
   */
  private void releaseResources() {
    if (dispatchIpid != null) {
      ProxyRegistry.removeUuid(dispatchIpid);
    }
    if (containerIpid != null) {
      ProxyRegistry.removeUuid(containerIpid);
    }
    if (errorInfoIpid != null) {
      ProxyRegistry.removeUuid(errorInfoIpid);
    }
    if (connectionIpid != null) {
      ProxyRegistry.removeUuid(connectionIpid);
    }
    if (stubIpid != null) {
      ProxyRegistry.removeUuid(stubIpid);
    }
    if (enumConnectionsIpid != null) {
      ProxyRegistry.removeUuid(enumConnectionsIpid);

      if (target instanceof RefWrapper) {
        ((RefWrapper) target).releaseRef(enumConnectionsIpid);
      }
    }

    if (ipidInterfaces != null) {
      for (Enumeration e = ipidInterfaces.keys(); e.hasMoreElements(); ) {
        Uuid ipid = (Uuid) e.nextElement();
        ProxyRegistry.removeUuid(ipid);
      }
    }
    if (sinkProxies != null) {
      for (Enumeration e = sinkProxies.keys(); e.hasMoreElements(); ) {
        Uuid ipid = (Uuid) e.nextElement();
        sinkProxies.remove(ipid);

        ProxyRegistry.removeUuid(ipid);
      }
    }
    if (connectionPoints != null) {
      Enumeration      e;

      for (e = connectionPoints.keys(); e.hasMoreElements(); ) {
        Uuid ipid = (Uuid)e.nextElement();
        connectionPoints.remove(ipid);

        ProxyRegistry.removeUuid(ipid);
      }
    }

    ProxyRegistry.removeOid(objectId);
    ProxyRegistry.unexport(target);
    UnreferencedNotifier.notifyUnreferenced(target);

    target = null;
    this.owner = null;
  }

  long getLastUsedTime() {
    return lastUsedTime;
  }

  void resetLastUsedTime() {
    lastUsedTime = System.currentTimeMillis();
  }

  /**
   * Exports an object under a newly allocated oid and registers its
   * ipids.
   *
   * @param target the object we want to export
   * @param owner passed on to ObjectProxy
   */
  ExportedObject(Object target, Object owner) {
    super(target, owner);
    instanceNumber = instanceCount++;
    addReference(1);

    synchronized (idLock) {
      objectId = objectIdCounter++;
    }
    ProxyRegistry.registerUuid(dispatchIpid, this);
    ProxyRegistry.registerUuid(containerIpid, this);
    ProxyRegistry.registerUuid(errorInfoIpid, this);
    ProxyRegistry.registerUuid(connectionIpid, this);
    ProxyRegistry.registerUuid(enumConnectionsIpid, this);

    ProxyRegistry.registerOid(objectId, this);

    if (ObjectProxy.releaseDelay != 0) {
      addReference(1);
    }
  }

  /**
   * Exports an object under the given oid and registers its ipids.
   *
   * @param target the object we want to export
   * @param oid the oid to give it
   * @param owner passed on to ObjectProxy
   */
  ExportedObject(Object target, long oid, Object owner) {
    super(target, owner);
    instanceNumber = instanceCount++;
    this.objectId = oid;
    ProxyRegistry.registerUuid(dispatchIpid, this);
    ProxyRegistry.registerUuid(containerIpid, this);
    ProxyRegistry.registerUuid(errorInfoIpid, this);
    ProxyRegistry.registerUuid(connectionIpid, this);
    ProxyRegistry.registerUuid(enumConnectionsIpid, this);

    ProxyRegistry.registerOid(objectId, this);
    if (ObjectProxy.releaseDelay != 0) {
      addReference(1);
    }
  }

  /**
   * Creates a stdobjectref and handles the necessary reference
   * counting.
   *
   * @return a new stdobjectref
   */
  StdObjRef createStdObjRef() {
    StdObjRef sor = new StdObjRef(objectId, ProxyRegistry.getStartTime(), OxidResolver.getBindings(), dispatchIpid);
    addReference(sor.getCPublicRefs());
    return sor;
  }

  /**
   * Creates a stdobjectref and handles the necessary reference
   * counting.
   *
   * @param ipid the ipid to put in the objref
   *
   * @return a new stdobjectref
   */
  StdObjRef createStdObjRef(Uuid ipid) {
    StdObjRef sor = new StdObjRef(objectId, ProxyRegistry.getStartTime(), OxidResolver.getBindings(), ipid);
    addReference(sor.getCPublicRefs());
    return sor;
  }

  /**
   * Routes a call to the handler of the interface that the ipid
   * identifies.
   *
   * @param reader used to read the parameters
   * @param packet used to marshal out the results
   * @param ipid the ipid the call was made on
   * @param index the index of the method in the interface
   *
   * @return the exception to report, or null
   *
   * @exception IOException
   */
  AutomationException dispatchCall(PacketReader reader,

                                   PacketWriter packet, Uuid ipid,

                                   int index) throws IOException {
    if (ipid.equals(containerIpid)) {
      handleConnectionPointContainerCall(reader, packet, index);
      return null;
    }

    if (sinkProxies.containsKey(ipid)) {
      handleConnectionPointCall(reader, packet, index, ipid);
      return null;
    }
    if (ipid.equals(dispatchIpid)) {
      handleDispatchCall(reader, packet, index);
      return null;
    }
    if (ipid.equals(errorInfoIpid)) {
      handleErrorInfoCall(reader, packet, index);
      return null;
    }
    if (ipid.equals(connectionIpid)) {
      handleAuxCall(reader, packet, index);
      return null;
    }
    if (ipid.equals(enumConnectionsIpid)) {
      handleEnumConnectionsCall(reader, packet, index, ipid);
      return null;
    }
    return invokeMethod(reader, packet, ipid, index);
  }

  private void handleAuxCall(PacketReader reader, PacketWriter packet,

                             int index) throws IOException {
    switch (index) {
      case 3:
        Log.log(2, decodeString("") + this + decodeString(""));
        packet.writeUint32(1, decodeString(""), decodeString(""));
        packet.writeUint32(1, decodeString(""), decodeString(""));
        packet.writeUint32(1, decodeString(""), decodeString(""));
        break;
      case 5:
        Log.log(2, decodeString("") + this + decodeString(""));
        packet.writeUint32(1, decodeString(""), decodeString(""));
        packet.writeUint32(1, decodeString(""), decodeString(""));
        packet.writeUint32(0, decodeString(""), decodeString(""));
        break;
      default:
        Log.log(1, Messages.translate(Messages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(index)));
        throw new MarshalledException(0x6d1L);
    }
  }

  private void handleErrorInfoCall(PacketReader reader,

                                   PacketWriter packet,

                                   int index) throws IOException {
    switch (index) {
      case 3: // InterfaceSupportsErrorInfo
        reader.begin(decodeString(""));
        Uuid ipid = reader.readUuid(decodeString(""), decodeString(""));
        reader.end();
        Log.log(2, decodeString("") + this);
        Log.log(3, decodeString("") + this + decodeString("") + ipid);
        packet.begin(decodeString(""));
        packet.writeUint32(0, decodeString(""), decodeString(""));
        packet.end();
        break;
      default:
        Log.log(1, Messages.translate(Messages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(index)));
        throw new MarshalledException(0x6d1L);
    }
  }

  private void handleConnectionPointCall(PacketReader reader,

                                         PacketWriter packet,

                                         int index, Uuid ref) throws IOException {
    switch (index) {
      case 5: //advise()
        advise(reader, packet, ref);
        break;
      case 6: // unadvise()
        unadvise(reader, packet, ref);
        break;
      case 7: // enumConnections()
        enumConnections(reader, packet, ref);
        break;
      default:
        Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(index)));
        throw new MarshalledException(0x6d1L);
    }
  }

  private void advise(PacketReader reader, PacketWriter packet, Uuid ref) throws IOException {
    Log.log(2, decodeString("") + this + decodeString(""));
    reader.begin(decodeString(""));
    reader.readUint32(decodeString(""), decodeString(""));
    StdObjRef objRef = new StdObjRef(false, reader);
    reader.end();
    long cookie;
    try {
      cookie = ((DispatchRegistry)sinkProxies.get(ref)).exportObject(objRef);
      packet.begin(decodeString(""));
      packet.writeUint32(cookie, decodeString(""), decodeString(""));
      packet.writeUint32(0, decodeString(""), decodeString(""));
      packet.end();
    } catch (InvocationTargetException e) {
      Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      e.getTargetException().printStackTrace();
      throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
    } catch (Exception e)  {
      Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      e.printStackTrace();
      throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
    }
  }

  private void unadvise(PacketReader reader, PacketWriter packet,

                        Uuid ref) throws IOException {
    Log.log(2, decodeString("") + this + decodeString(""));

    reader.begin(decodeString(""));
    long cookie = reader.readUint32(decodeString(""), decodeString(""));
    reader.end();

    long hr = 2147614729L;
    try {
      ((DispatchRegistry)sinkProxies.get(ref)).removeDispatch(cookie);
      hr = 0L;
    } catch (IllegalAccessException e) {
      Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
    } catch (InvocationTargetException e) {
      Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
    } finally {
      packet.begin(decodeString(""));
      packet.writeUint32(hr, decodeString(""), decodeString(""));
      packet.end();
    }
  }

  private void enumConnections(PacketReader reader, PacketWriter packet,

                               Uuid ref) throws IOException {
    Log.log(2, decodeString("") + this + decodeString(""));

    reader.begin(decodeString(""));
    reader.end();
    packet.begin(decodeString(""));

    long ecPosn = packet.nextReferentId();

    packet.writeUint32(ecPosn, decodeString(""), decodeString(""));
    DispatchRegistry dr = ((DispatchRegistry)sinkProxies.get(ref));
    StdObjRef objRef
      = ProxyRegistry.marshal(new RefWrapper(dr),
                              ComConstants.IID_IENUM_CONNECTIONS, null);

    objRef.writeTo(packet, ComConstants.IID_IENUM_CONNECTIONS,
          false);

    Log.debug(decodeString("") + enumConnectionsIpid);
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.end();
  }

  private void handleEnumConnectionsCall(PacketReader reader,
                                         PacketWriter packet,
                                         int index,
                                         Uuid ref) throws IOException {
    switch (index) {
      case 3: // Next
        enumNextConnections(reader, packet, ref);
        break;
      default:
        Log.log(1, Messages.translate(Messages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(index)));
        throw new MarshalledException(0x6d1L);
    }
  }

  private void enumNextConnections(PacketReader reader, PacketWriter packet,

                                   Uuid ref) throws IOException {
    Log.log(2, decodeString(""));
    // The number of connections requested by the caller.
    long numConnections = -1L;

    reader.begin(decodeString(""));
    numConnections = reader.readUint32(decodeString(""), decodeString(""));
    if (numConnections < 0 || numConnections > Integer.MAX_VALUE) {
      throw new MarshalledException(2147942487L);
    }

    RefWrapper rw = (RefWrapper)target;

    reader.end();

    int nc = 0;
    // no more than the connections there are
    int max = (int)Math.min(numConnections, rw.count());
    long[] ignoreOids = new long[max];
    StdObjRef[] cOref = new StdObjRef[max];

    nc = rw.marshalRefs( ref, ignoreOids, cOref);

    packet.begin(decodeString(""));
    packet.writeUint32(numConnections, decodeString(""), decodeString(""));
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.writeUint32(nc, decodeString(""), decodeString(""));

    for (int i = 0; i < nc; i++) {
      packet.writeUint32(ignoreOids[i], decodeString(""), decodeString(""));
      packet.writeUint32(ignoreOids[i], decodeString(""), decodeString(""));
    }

    for (int i = 0; i < nc; i++) {
      if (cOref[i] != null) {
        cOref[i].forInterface(ComConstants.IID_IUNKNOWN, null).writeTo(packet, ComConstants.IID_IUNKNOWN, false);
      }
    }
    packet.writeUint32(nc, decodeString(""), decodeString(""));
    packet.writeUint32((nc == numConnections) ? 0L : 1L, decodeString(""), decodeString(""));
    packet.end();
  }

  private void handleConnectionPointContainerCall(PacketReader reader,
                                                  PacketWriter packet,
                                                  int index) throws IOException {
    switch (index) {
      case 4: // FindConnectionPoint
        findConnectionPoint(reader, packet);
        break;
      default:
        Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(index)));
        try {
          throw new Exception();
        } catch (Exception e) {
          e.printStackTrace();
          throw new MarshalledException(0x6d1L);
        }
    }
  }

  private void findConnectionPoint(PacketReader reader,
                                   PacketWriter packet) throws IOException {
    Uuid    uuid = null;
    DispatchRegistry        dispReg = null;
    Class                   itf;                 // Interface class for target object
    Method                  itfMethodAdvise;
    Method                  itfMethodUnadvise;

    // Fetch the IID that has been passed from the method call.
    reader.begin(decodeString(""));
    uuid = reader.readUuid(decodeString(""), decodeString(""));
    reader.end();

    Log.log(3, decodeString("") + uuid + decodeString("") + this);
    if ((dispReg = (DispatchRegistry)connectionPoints.get(uuid)) == null) {
      String clname = ObjectProxy.interfaceNameFor(uuid);
      itf = findInterfaceClass(clname);
      itfMethodAdvise = findAdviseMethod(clname, adviseArgument(itf));
      itfMethodUnadvise = findUnadviseMethod(itfMethodAdvise);
      if (itfMethodAdvise != null && itfMethodUnadvise != null) {
        Uuid ipid = new Uuid();
        ProxyRegistry.registerUuid(ipid, this);
        Log.log(3, decodeString(""));
        try {
          if (itf != null) {
            dispReg = new DispatchRegistry(target, itfMethodAdvise,
                                           itfMethodUnadvise,
                                           itf, ipid,
                                           uuid);
          } else {
            Class[] parms = itfMethodAdvise.getParameterTypes();
            dispReg = new DispatchRegistry(target, itfMethodAdvise,
                                           itfMethodUnadvise,
                                           parms[0].getName(), ipid,
                                           uuid);
          }
          sinkProxies.put(ipid, dispReg);
          connectionPoints.put(uuid, dispReg);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {}
      }
    }

    if (dispReg != null) {
      Uuid newIpid = (Uuid)dispReg.getContext();
      packet.begin(decodeString(""));
      packet.writeUint32(packet.nextReferentId(), decodeString(""), decodeString(""));

      createStdObjRef(newIpid).writeTo(packet,  ComConstants.IID_ICONNECTION_POINT, false);

      packet.writeUint32(0, decodeString(""), decodeString(""));
      packet.end();
    } else {
      // No DispatchRegistry exists for this IID or a suitable interface was not found
      //  for that IID.
      Log.error(Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));
      packet.begin(decodeString(""));
      packet.writeUint32(0, decodeString(""), decodeString(""));
      packet.writeUint32(-2147220992L, decodeString(""), decodeString(""));
      packet.end();
    }
  }

  /**
   * Returns an StdObjRef for the requested interface of this object,
   * or null if it is not supported.
   *
   * @param riid IID of the interface
   *
   * @return An StdObjRef for the new interface pointer, or null
   */
  StdObjRef queryInterface(Uuid riid) {
    if (riid.equals(ComConstants.IID_IENUM_CONNECTIONS) && target instanceof RefWrapper) {

      Log.log(3, decodeString("") + this);
      return createStdObjRef(enumConnectionsIpid);
    }

    if (riid.equals(ComConstants.IID_ICONNECTION_POINT_CONTAINER)) {
      Log.log(3, decodeString("") + this);
      return createStdObjRef(containerIpid);
    }
    if (riid.equals(ComConstants.IID_IDISPATCH)) {
      Log.log(3, decodeString("") + this);
      return createStdObjRef(dispatchIpid);
    }
    if (riid.equals(ComConstants.IID_IUNKNOWN)) {
      Log.log(3, decodeString("") + this);
      return createStdObjRef(dispatchIpid);
    }
    if (riid.equals(ComConstants.IID_ISUPPORT_ERROR_INFO)) {
      Log.log(3, decodeString("") + this);
      return createStdObjRef(errorInfoIpid);
    }

    if (riid.equals(ComConstants.IID_VB_COLLECTION)) {
      Collectionable col = _CollectionProxy.findCollectionable(target);
      if (col != null) {
        Uuid ipid= new Uuid();
        ProxyRegistry.registerUuid(ipid, this);
        ipidInterfaces.put(ipid, _CollectionProxy.interfaceDesc);
        addIntermediary(riid, col);
        Log.log(3, decodeString("") + this);
        return createStdObjRef(ipid);
      } else {
        Log.log(3, decodeString("") + this);
        return null;
      }
    }

    if( riid.equals(ComConstants.IID_IENUM_VARIANT)) {
      // supported only if the target object is an instance of EnumerationWrapper
      //
      if (target instanceof EnumerationWrapper) {
        Uuid ipid= new Uuid();

        ProxyRegistry.registerUuid(ipid, this);
        ipidInterfaces.put(ipid, InterfaceDesc.forIid(ComConstants.IID_IENUM_VARIANT));
        Log.log(3, decodeString("") + this);
        return createStdObjRef(ipid);
      } else {
        Log.log(3, decodeString("") + this);
        return null;
      }
    }

    loadInterface(riid);

    InterfaceDesc interfaceDesc = InterfaceDesc.forIid(riid);

    if (interfaceDesc != null) {
      if (interfaceDesc.javaClass.isInstance(target)) {
        Uuid ipid= new Uuid();
        ProxyRegistry.registerUuid(ipid, this);
        ipidInterfaces.put(ipid, interfaceDesc);

        StdObjRef objRef = createStdObjRef(ipid);
        Log.log(3, decodeString("") + ComConstants.nameOf(riid) + decodeString("") + this + decodeString("") + objRef);
        return objRef;
      }
      Log.error(Messages.translate(Messages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target, interfaceDesc.javaClass));
    } else {
      Log.error(Messages.translate(Messages.INTERFACE_IS_NULL, riid));
    }
    Log.log(3, decodeString("") + ComConstants.nameOf(riid) + decodeString("") + this);

    return null;
  }

  /**
   * Support for arbitrary IIDs in queryInterface.
   *
   * @param ipid the ipid to register
   * @param uuid the IID of the interface behind the ipid
   */
  void registerInterface(Uuid ipid, Uuid uuid) {
    ProxyRegistry.registerUuid(ipid, this);
    ipidInterfaces.put(ipid, InterfaceDesc.forIid(uuid));
  }

  /**
   * Invokes a method on the object and marshals back the return value
   * or exception code.
   *
   * @param reader used to read the parameters
   * @param packet used to marshal out the return parameters
   * @param ipid identified the interface whose method is being
   * invoked
   * @param index the index of the method in the interface
   *
   * @return null if the method invoked without generating an
   * exception
   *
   * @exception IOException
   */
  private AutomationException invokeMethod(PacketReader reader, PacketWriter packet, Uuid ipid, int index) throws IOException {
    MemberDesc      methodDesc = null;
    Marshaller      marshaller;
    Object[]        params;

    try {
      InterfaceDesc interfaceDesc = (InterfaceDesc)ipidInterfaces.get(ipid);

      if (interfaceDesc == null) {
        Object[] idParams = { Integer.toString(index), ipid, this };

        Log.log(1, Messages.translate(Messages.CALL_METHOD_ON_NONEXISTANT_IPID, idParams));
        throw new MarshalledException(0x6d1L);
      }

      if (interfaceDesc.members == null
          && index <= 6
          && (interfaceDesc.typeKind == 7
              || interfaceDesc.typeInfo == null)) {
        // Handled as a plain IDispatch call
        handleDispatchCall(reader, packet, index);
        return null;
      }

      methodDesc = interfaceDesc.getMember(index);
      marshaller = new Marshaller(methodDesc);
      params = marshaller.readResponse(reader);

      // Invoke method and write out results to packet
      //
      Object result = null;
      AutomationException automationException = null;
      try {
        result = invokeMember(interfaceDesc, index, params);
      } catch (AutomationException e) {
        automationException = e;
      }
      marshaller.writeRequestArgs(packet, result);

      if (automationException == null) {
        packet.writeUint32(0, decodeString(""), decodeString(""));
        return null;
      } else if (automationException instanceof AutomationException) {

        packet.writeUint32(automationException.getCode(),
                 decodeString(""), decodeString(""));
      } else {
        packet.writeUint32(2147549445L, decodeString(""), decodeString(""));
      }
      return AutomationException.copyOf(automationException);
    } catch (MarshalledException failure) {
      throw failure;
    } catch (Throwable failure) {
      Log.error(Messages.translate(Messages.UNEXPECTED_ERROR_INVOKING, failure, methodDesc));
      Log.printStackTrace(failure);
      failure.printStackTrace();
      throw new MarshalledException(2147614719L);
    }
  }

  private void handleDispatchCall(PacketReader reader,
                                  PacketWriter packet,
                                  int index) throws IOException {
    switch (index) {
      case 3: // GetTypeinfoCount
        getTypeInfoCount(reader, packet);
        break;
      case 4: // GetTypeinfo
        getTypeInfo(reader, packet);
        break;
      case 5: // GetIDsOfNames
        getIdsOfNames(reader, packet);
        break;
      case 6: // Invoke
        invoke(reader, packet);
        break;
      default:
        Log.log(1, Messages.translate(Messages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(index), this));
        throw new MarshalledException(0x6d1L);
    }
  }

  private void getTypeInfoCount(PacketReader reader, PacketWriter packet) throws IOException {
    Log.log(2, decodeString("") + this + decodeString(""));
    reader.begin(decodeString(""));
    reader.end();

    packet.begin(decodeString(""));
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.writeUint32(2147500033L, decodeString(""), decodeString(""));
    packet.end();
  }

  private void getTypeInfo(PacketReader reader, PacketWriter packet) throws IOException {
    Log.log(2, decodeString("") + this + decodeString(""));

    reader.begin(decodeString(""));
    reader.readUint32(decodeString(""), decodeString(""));
    reader.readUint32(decodeString(""), decodeString(""));
    reader.end();

    packet.begin(decodeString(""));
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.writeUint32(2147614731L, decodeString(""), decodeString(""));
    packet.end();
  }

  private void getIdsOfNames(PacketReader reader,
                             PacketWriter packet) throws IOException {
    int                     dispid = -1;
    long                    hr = 2147614726L;
    String                  name;

    reader.begin(decodeString(""));
    reader.readUuid(decodeString(""), decodeString(""));
    if (reader.readUint32(decodeString(""), decodeString("")) != 1) {
      dispid = 0;
      hr = 2147614727L;
      Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
    } else {
      reader.readUint32(decodeString(""), decodeString(""));
      reader.readUint32(decodeString(""), decodeString(""));
      reader.readUint32(decodeString(""), decodeString(""));
      reader.readUint32(decodeString(""), decodeString(""));
      name = reader.readWideString(decodeString("")).toUpperCase();

      reader.readUint32(decodeString(""), decodeString(""));
      reader.readUint32(decodeString(""), decodeString(""));
      reader.end();

      dispid = getIdOfName(name);

      if (dispid != -1) {
        hr = 0L;
        Log.log(2, decodeString("") + this + decodeString("") + name + decodeString("") + dispid);
      } else {
        Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name) );
      }
    }

    packet.begin(decodeString(""));
    packet.writeUint32(1L, decodeString(""), decodeString(""));
    packet.writeUint32(dispid, decodeString(""), decodeString(""));
    packet.writeUint32(hr, decodeString(""), decodeString(""));
    packet.end();
  }

  /**
   * Reads the parameters of an IDispatch.Invoke call, performs the
   * invocation and marshals out the result or the exception.
   *
   * @param reader used to retrieve the input parameters
   * @param packet used to marshal out the return value and the
   * output parameters
   *
   * @exception IOException
   */
  private void invoke(PacketReader reader,
                      PacketWriter packet) throws IOException {
    AutomationException        exception = null;
    Variant[]               args = null;
    Variant                 result = null;
    int                     stage = -1;
    Throwable       errThrowable;

    try {
      // Unmarshall the parameters
      //
      reader.begin(decodeString(""));
      int dispid = reader.readInt(decodeString(""), decodeString(""));
      reader.readUuid(decodeString(""), decodeString(""));
      reader.readUint32(decodeString(""), decodeString(""));
      long flags = reader.readUint32(decodeString(""), decodeString(""));

      int[] paramCount = new int[1];
      Variant[] vars = readVariants(reader, flags, paramCount);
      int dataCount = vars.length;

      int[] namedDispIds = readIntArray(reader, paramCount[0]);
      long cArgs = reader.readUint32(decodeString(""), decodeString(""));
      if (cArgs > dataCount) {
        throw new MarshalledException(2147942487L);
      }
      int[] byrefs = new int[(int)cArgs];
      args = readVariantArgs(reader, vars, byrefs);

      // Move the arguments to the positions given by the named dispids.
      //
      restoreVariants(vars, namedDispIds, flags);

      Variant res = performIDispatchInvoke(dispid, flags, vars);

      for (int i = 0; i < byrefs.length; ++i) {
        if (vars[dataCount - byrefs[i] - 1] == null) {
          args[i] = null;
        }
      }
      result = res;
      writeInvokeResult(packet, exception, result, args);
    } catch (AutomationException e) {
      exception = e;
      writeInvokeResult(packet, exception, null, args);
    } catch (Throwable e) {
      errThrowable = e;
      Log.error(Messages.translate(Messages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(stage), errThrowable) );
      errThrowable.printStackTrace();
      throw new MarshalledException(2147614719L);
    }
  }

  /**
   * Reads the argument variants of an invoke call.
   *
   * @param reader the data input.
   * @param flags DCE DISPATCH flag field
   * @param paramCount used as an out parameter for the number of
   * named arguments.
   *
   * @return the argument variants
   *
   * @exception IOException
   */
  private Variant[] readVariants(PacketReader reader,
                                 long flags,
                                 int[] paramCount) throws IOException {
    reader.begin(decodeString(""));
    long rgvarg = reader.readUint32(decodeString(""), decodeString(""));
    reader.readUint32(decodeString(""), decodeString(""));
    int dataCount = (int)reader.readUint32(decodeString(""), decodeString(""));
    paramCount[0] = (int)reader.readUint32(decodeString(""), decodeString(""));
    if (dataCount < 0 || paramCount[0] < 0 || paramCount[0] > dataCount) {
      throw new MarshalledException(2147942487L);
    }
    if (rgvarg != 0) reader.readUint32(decodeString(""), decodeString(""));

    for (int i = 0; i < dataCount; i++) {
      reader.readFixedString(4, decodeString(""));
    }
    Variant[] vars = new Variant[dataCount];

    for (int i = dataCount - 1; i >= 0; --i) {
      reader.alignTo(8);
      vars[i] = new Variant(decodeString("") + i);
      vars[i].read(reader);
    }
    if (reader.paddingFor(8) >= 4) {
      reader.alignTo(4);
    } else {
      reader.alignTo(8);
    }
    reader.end();
    return vars;
  }

  /**
   * Reads an int array from the packet.
   *
   * @param reader the data input.
   * @param length number of elements in the array
   *
   * @return int array with length entries, or null if length is zero
   *
   * @exception IOException
   */
  int[] readIntArray(PacketReader reader, int length) throws IOException {
    int[] array;
    if (length == 0) {
      array = null;
    } else {
      array = new int[length];
      reader.readUint32(decodeString(""), decodeString(""));
      for (int i = 0; i < length; ++i) {
        array[i] = (int) reader.readUint32(decodeString(""), decodeString(""));
      }
    }
    return array;
  }

  /**
   * Moves the variants to the positions given by the named dispids.
   *
   * @param vars the argument variants
   * @param outByrefDispIds the named dispids, or null
   * @param flags DCE dispatch flags
   */
  void restoreVariants(Variant[] vars, int[] outByrefDispIds, long flags) {
    if (outByrefDispIds == null) {
      return;
    }
    Variant[] savedVars = new Variant[vars.length];

    for (int i = 0; i < vars.length; ++i) {
      savedVars[i] = vars[i];
      vars[i] = null;
    }

    if ((flags & 4L) != 0 && outByrefDispIds.length == 1) {
      outByrefDispIds[0] = 0;
    }
    for (int i = 0; i < outByrefDispIds.length; ++i) {
      vars[outByrefDispIds[i]] = savedVars[vars.length - i - 1];
    }
  }

  /**
   * Reads the by-reference arguments of an invoke call and puts each
   * of them in its place in vars.
   *
   * @param reader used to read the packet
   * @param vars the argument variants
   * @param byrefs filled with the positions of the by-reference
   * arguments
   *
   * @return the by-reference argument variants
   *
   * @exception IOException
   */
  private Variant[] readVariantArgs(PacketReader reader,
                                    Variant[] vars,
                                    int[] byrefs) throws IOException {
    reader.readUint32(decodeString(""), decodeString(""));

    for (int i = 0; i < byrefs.length; ++i) {
      byrefs[i] = (int)reader.readUint32(decodeString(""), decodeString("") + i + "");
      if (byrefs[i] < 0 || byrefs[i] >= vars.length) {
        throw new MarshalledException(2147942487L);
      }
    }
    reader.readUint32(decodeString(""), decodeString(""));
    if (byrefs.length > 0) {
      if (!reader.readFixedString(4, decodeString("")).equals(decodeString(""))) {
        reader.readFixedString(4, decodeString(""));
      }
      for (int i = 1; i < byrefs.length; i++) {
        reader.readFixedString(4, decodeString(""));
      }
    }
    Variant[] args = new Variant[byrefs.length];
    for (int i = 0; i < args.length; ++i) {
      reader.alignTo(8);
      int index = vars.length - byrefs[i] - 1;
      Variant argVar = new Variant(decodeString("") + index);
      args[i] = argVar;
      vars[index] = argVar;
      argVar.read(reader);
    }
    return args;
  }

  /**
   * Marshals out the result of an invoke call, the exception info and
   * the by-reference arguments.
   *
   * @param packet the output
   * @param exception the exception thrown by the call, or null
   * @param result the result of the call, or null
   * @param args the by-reference arguments, or null
   *
   * @exception IOException
   */
  void writeInvokeResult(PacketWriter packet, AutomationException exception, Variant result, Variant[] args) throws IOException {
    packet.begin(decodeString(""));
    packet.writePointer(decodeString(""), decodeString(""));
    packet.writeUint32(1, decodeString(""), decodeString(""));
    if (result == null) {
      Variant.writeNull(packet);
    } else {
      result.write(packet);
    }

    packet.writeUint32(0, decodeString(""), decodeString(""));

    packet.writePointer(decodeString(""), decodeString(""));

    long    dwCode = 0;
    String  source = null;
    String  description = null;
    String  helpFile = null;

    if (exception != null) {
      dwCode = exception.getCode();
      description = exception.getDescription();
      source = exception.getSource();
      helpFile = decodeString("");
    }
    packet.begin(decodeString(""));
    packet.writeShort(0, decodeString(""), decodeString(""));
    packet.writeShort(0, decodeString(""), decodeString(""));
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.writeUint32(0, decodeString(""), decodeString(""));
    packet.writeUint32(dwCode, decodeString(""), decodeString(""));
    packet.writeWideStringCounted(source, decodeString(""));
    packet.writeWideStringCounted(description, decodeString(""));
    packet.writeWideStringCounted(helpFile, decodeString(""));
    packet.end();
    packet.writeUint32(0, decodeString(""), decodeString(""));

    if (args == null || args.length == 0) {
      packet.writeUint32(0, decodeString(""), decodeString(""));
    } else {
      packet.writeUint32(args.length, decodeString(""), decodeString(""));
      for (int i = 0; i < args.length; ++i) {
        if ( (args[i] == null) || ((args[i].getVT() == 9) &&
                                    (args[i].getVARIANT() == null)) ||
          ((args[i].getVT() == 13) && (args[i].getVARIANT() == null))) {
          packet.writeUint32(0, decodeString(""), decodeString(""));
        } else {
          packet.writePointer(decodeString(""), decodeString(""));
        }
      }
      packet.align(8);
      for (int i = 0; i < args.length; ++i) {
        if ( (args[i] != null) &&
             ((args[i].getVT() != 9) ||
                (args[i].getVARIANT() != null)) &&
                ((args[i].getVT() != 13) || (args[i].getVARIANT() != null))) {
          args[i].write(packet);
        }
      }
    }
    packet.writeUint32(exception == null ? 0L : 2147614729L, decodeString(""), decodeString(""));
    packet.end();

  }

  /**
   * Cause the objref to be explicitly released.
   */
  void releaseReference() {
    release(1);
  }

  private byte[] marshalLong(long value) throws IOException {
    PacketWriter packet = new PacketWriter(true, null);
    packet.writeAlignedUint64(value, null, null);
    return packet.toByteArray();
  }

  protected void finalize() {

    this.target = null;
  }

  static private String decodeString(String targetString) {
    char[]      reverseCar = targetString.toCharArray();

    for (int i = 0, len = reverseCar.length; i < len; i++) {
      int jump = 1;

      switch (i %5) {
      case 0 :
           jump = 8;
           break;
      case 1 :
           jump = 112;
           break;
      case 2 :
           jump = 67;
           break;
      case 3 :
           jump = 69;
           break;
      }
      reverseCar[i] = (char) (reverseCar[i] ^ jump);
    }
    return new String(reverseCar);
  }
}

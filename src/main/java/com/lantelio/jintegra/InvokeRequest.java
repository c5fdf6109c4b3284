/*
 * Marshals an IDispatch::Invoke call and unmarshals its reply. writeBody puts the DISPID, a null
 * riid, a locale of 0 and the flags ahead of the DISPPARAMS. readBody stores the result VARIANT in
 * result, moves past the EXCEPINFO and the by-reference array, and lets the final HRESULT decide
 * whether to throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IDispatch::Invoke (opnum 6): the member's DISPID, the call's kind and its
 * arguments; back come the result, or the exception's EXCEPINFO.
 */
class InvokeRequest extends Rpc {

    static final long DISP_E_EXCEPTION = 0x80020009L;

    private final int dispid;
    private final long flags;
    private final Object[] args;
    private final int[] namedIds;
    Object result;

    InvokeRequest(int dispid, long flags, Object[] args, int[] namedIds) {
        this.dispid = dispid;
        this.flags = flags;
        // Null args or named ids become empty arrays, so writeBody can take their lengths without
        // null checks and send null pointers for them.
        this.args = args == null ? new Object[0] : args;
        this.namedIds = namedIds == null ? new int[0] : namedIds;
    }

    String getOperationName() {
        // The operation is named by the DISPID in hex; for example, dispid 255 gives "ff".
        return Integer.toHexString(dispid);
    }

    int getOpnum() {
        return 6;
    }

    void writeBody(PacketWriter w) throws IOException {
        writeHeader(w);
        w.writeUint32(dispid, null, null);
        w.writeUuid(ComConstants.NULL_UUID, null);
        w.writeUint32(0, null, null);
        w.writeUint32(flags, null, null);
        // DISPPARAMS: rgvarg, rgdispidNamedArgs, cArgs, cNamedArgs; the arguments last first
        w.writeUint32(args.length == 0 ? 0 : w.nextReferentId(), null, null);
        // An empty array is sent as a null pointer (0); a present one gets a fresh referent id.
        w.writeUint32(namedIds.length == 0 ? 0 : w.nextReferentId(), null, null);
        w.writeUint32(args.length, null, null);
        w.writeUint32(namedIds.length, null, null);
        if (args.length != 0) {
            // The rgvarg array is sent as its conformance count, then one referent id per VARIANT,
            // then the VARIANTs themselves.
            w.writeUint32(args.length, null, null);
            for (int i = 0; i < args.length; i++) {
                w.writeUint32(w.nextReferentId(), null, null);
            }
            for (int i = args.length - 1; i >= 0; i--) {
                // Each VARIANT starts on an 8-byte boundary, and its type is taken from the Java
                // value by Variant.vtOf.
                w.align(8);
                new Variant(null, Variant.vtOf(args[i]), args[i]).write(w);
            }
        }
        if (namedIds.length != 0) {
            // The named DISPIDs follow their count in the given order; unlike the arguments, they
            // are not reversed.
            w.writeUint32(namedIds.length, null, null);
            for (int i = 0; i < namedIds.length; i++) {
                w.writeUint32(namedIds[i], null, null);
            }
        }
        // no arguments by reference: cVarRef, then the two empty arrays
        w.writeUint32(0, null, null);
        w.writeUint32(0, null, null);
        w.writeUint32(0, null, null);
    }

    void readBody(PacketReader r) throws IOException {
        readResponseHeader(r);
        // Two 32-bit values ahead of the result VARIANT are read and ignored.
        r.readUint32(null, null);
        r.readUint32(null, null);
        Variant v = new Variant(null);
        v.read(r);
        result = v.getVARIANT();
        // Only scode, source and description are kept from the EXCEPINFO; the other values are
        // read just to move past them.
        r.readUint32(null, null);
        r.readUint32(null, null);
        r.readUnsignedShort(null, null);
        r.readUnsignedShort(null, null);
        r.readUint32(null, null);
        r.readUint32(null, null);
        long scode = r.readUint32(null, null);
        String source = r.readCountedWideString(null);
        String description = r.readCountedWideString(null);
        r.readCountedWideString(null);
        r.readUint32(null, null);
        // The by-reference array comes back as a count followed by that many 32-bit values, all of
        // which are discarded.
        long byrefs = r.readUint32(null, null);
        for (long i = 0; i < byrefs; i++) {
            r.readUint32(null, null);
        }
        long hr = r.readUint32(null, null);
        // DISP_E_EXCEPTION means the EXCEPINFO holds the error, so the exception carries its
        // scode, with an empty source or description passed as null. Any other nonzero HRESULT is
        // thrown as it is.
        if (hr == DISP_E_EXCEPTION) {
            throw new AutomationException(scode, description.length() == 0 ? null : description,
                    source.length() == 0 ? null : source);
        }
        if (hr != 0) {
            throw new AutomationException(hr);
        }
    }
}

/*
 * Abstract authentication for RPC connections. Subclasses write and parse their token through
 * PacketWriter and PacketReader, and a thread-local slot holds the instance used by the current
 * thread's connection. createAuth picks an implementation by falling through, in order: explicit
 * info, the process-wide default, a native library that loads, and finally NullAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

abstract class AuthBase {

    abstract void writeTo(PacketWriter _w) throws IOException;

    abstract void readFrom(PacketReader _r) throws IOException;

    abstract void writeAuthData(PacketWriter _w) throws IOException;

    abstract void release();

    int getAuthLength() {
        return AuthInfo.getDefaultAuthLength();
    }

    /**
     * The base version returns null, so callers must handle a null AuthInfo from any subclass that
     * doesn't override this.
     */
    AuthInfo getAuthInfo() {
        return null;
    }

    void read(PacketReader _r) throws IOException {
        readFrom(_r);
    }

    /** The authentication of the connection the current thread uses, set by ClientConnectionHandler. */
    private static ThreadLocal currentAuth = new ThreadLocal();

    static AuthBase current() {
        return (AuthBase) currentAuth.get();
    }

    static void setCurrent(AuthBase auth) {
        currentAuth.set(auth);
    }

    static AuthBase createAuth(AuthInfo ainfo) {
        if (ainfo != null) {
            return new PureAuth(ainfo);
        } else if (AuthInfo.getDefault() != null) {
            return new PureAuth(AuthInfo.getDefault());
        } else if (NativeAuth.ensureLibraryLoaded()) {
            return new NativeAuth();
        } else {
            return new NullAuth();
        }
    }
}

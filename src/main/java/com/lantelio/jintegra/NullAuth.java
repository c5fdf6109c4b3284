package com.lantelio.jintegra;

/**
 * No authentication: binds carry no auth trailer.
 */
final class NullAuth extends AuthBase {
    /**
     * All four steps write and read nothing.
     */
    void writeTo(PacketWriter _w) {
    }

    void readFrom(PacketReader _r) {
    }

    void writeAuthData(PacketWriter _w) {
    }

    void release() {
    }
}

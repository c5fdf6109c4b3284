package com.lantelio.jintegra;

/**
 * The base of the objects that stand for COM objects, and the runtime's start.
 */
public class Dispatch
{
    // Control-flow switches of the runtime's code; every one of them is off.
    static final boolean altFlow = false;
    static final boolean flowFlag = false;
    static final boolean controlFlag = false;
    static final boolean globalFlag = false;
    static final boolean debug = false;
    static final boolean skipFirstCheck = false;
    static final boolean legacyFlag = false;
    static final boolean alternateMode = false;
}

package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A COM error: an HRESULT, and for errors raised by a server's code, their
 * source and description.
 */
public class AutomationException extends IOException {

    private final long code;
    private final String source;
    private final String description;

    public AutomationException(long code) {
        this(code, null, null);
    }

    public AutomationException(long code, String description) {
        this(code, description, null);
    }

    public AutomationException(long code, String description, String source) {
        // With no description, the message is the code in hex; for example, 0x80004002 gives
        // "80004002".
        super(description == null ? Long.toHexString(code) : description);
        this.code = code;
        this.description = description;
        this.source = source;
    }

    /**
     * @return the HRESULT
     */
    public long getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    /**
     * @return a copy to report to the caller, without this one's stack
     */
    static AutomationException copyOf(AutomationException e) {
        // Null gives null. The copy keeps code, description and source, and its stack trace starts
        // here.
        return e == null ? null : new AutomationException(e.code, e.description, e.source);
    }
}

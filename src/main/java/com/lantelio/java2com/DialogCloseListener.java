/*
 * Disposes the MappingDialog when its window close control is used. Like Cancel, this closes the
 * dialog without touching its mappings table.
 */
package com.lantelio.java2com;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    private final MappingDialog dialog;

    DialogCloseListener(MappingDialog dialog) {
        this.dialog = dialog;
    }
    public void windowClosing(WindowEvent e)
    {
        dialog.dispose();
    }
}

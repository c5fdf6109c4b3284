/*
 * Shows one row for a class followed by one row per member in name order, with only the COM name
 * column editable. addRow seeds each name from the existing mappings or the default and records
 * its key and first name in vectors kept in row order. Edits are checked as they are made, and an
 * invalid name is echoed in the message label. getNameMappings later returns the valid names that
 * were mapped before or have changed.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.lang.reflect.Member;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * The COM names of classes and their members, one row each, to be edited. An
 * empty COM name leaves the class or member out.
 */
class ClassPropertyPanel extends JPanel implements TableModelListener {

    private Hashtable mappings;
    private JLabel messageLabel;
    /**
     * Indexed like the table rows; rows are only ever appended, so keys, initialNames and the
     * model stay aligned.
     */
    private Vector keys = new Vector(); // the name-mapping key of each row
    private Vector initialNames = new Vector();
    private DefaultTableModel model = new DefaultTableModel(
            new Object[] {Messages.JAVA_CLASS_INTERFACE, Messages.COM_NAME}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    JTable table = new JTable(model);

    ClassPropertyPanel(Hashtable mappings, JLabel messageLabel) {
        super(new BorderLayout());
        this.mappings = mappings;
        this.messageLabel = messageLabel;
        add(new JScrollPane(table), BorderLayout.CENTER);
        model.addTableModelListener(this);
    }

    void addClass(ComWrapperGenerator entry) {
        // Prefers the IDL class name, falling back to the interface name when there is none.
        String name = entry.getIdlClassName() != null ? entry.getIdlClassName() : entry.getIdlInterfaceName();
        addRow(entry.wrappedClass + "", name);
        ClassNode node = new ClassNode(entry);
        for (Enumeration e = node.members.elements(); e.hasMoreElements();) {
            Member member = (Member) e.nextElement();
            addRow(member + "", member.getName());
        }
    }

    private void addRow(String key, String defaultName) {
        // An existing mapping wins over the default, even when that mapping is empty.
        String name = mappings.containsKey(key) ? (String) mappings.get(key) : defaultName;
        keys.addElement(key);
        initialNames.addElement(name);
        model.addRow(new Object[] {key, name});
    }

    public void tableChanged(TableModelEvent e) {
        // Reacts only to edits of a data row's COM name cell; a header change reports row -1.
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getColumn() == 1) {
            String name = ("" + model.getValueAt(e.getFirstRow(), 1)).trim();
            messageLabel.setText(isValidComName(name) ? "" : name);
        }
    }

    static boolean isValidComName(String name) {
        for (int i = 0; i < name.length(); i++) {
            // The empty string has no characters and passes, which is how an empty name is
            // accepted; "my name" fails at the space.
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the COM names set, by name-mapping key: those edited, and those
     *         that were mapped already
     */
    Map getNameMappings() {
        // Commits a cell still being edited, so its typed value is in the model before the rows
        // are read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        Hashtable result = new Hashtable();
        for (int row = 0; row < keys.size(); row++) {
            String key = (String) keys.elementAt(row);
            String name = ("" + model.getValueAt(row, 1)).trim();
            // An unmapped row whose name is still its default, such as "size", is left out;
            // renamed to "Count" it is kept, and a row already mapped is kept even when unchanged.
            if (isValidComName(name) && (mappings.containsKey(key) || !name.equals(initialNames.elementAt(row)))) {
                result.put(key, name);
            }
        }
        return result;
    }
}

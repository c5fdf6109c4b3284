/*
 * A modal dialog that lists the ComWrapperGenerator objects from the classes table in a
 * ClassPropertyPanel, sorted by wrapped class name. OK replaces the contents of the caller's
 * mappings table with the panel's name mappings and closes the dialog. Cancel and the window close
 * control only close it, leaving the table untouched. displayMessage and clearMessage drive a
 * status label next to the buttons, and the same label is handed to the panel.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MappingDialog extends Dialog implements ActionListener {

    /**
     * A table owned by the caller. On OK the dialog changes it in place rather than returning a
     * new one.
     */
    private Hashtable mappings;

    private JButton okButton = new JButton(decodeString(""));
    private JButton cancelButton = new JButton(Messages.CANCEL);

    ClassPropertyPanel propertyPanel;

    JLabel messageLabel = null;

    /**
     * Loaded during construction through getResource relative to this class. It is shown only
     * while a message is displayed.
     */
    ImageIcon messageIcon = new ImageIcon(
              (iconOwnerClass == null
                ? (iconOwnerClass = MappingDialog.class) : iconOwnerClass)
              .getResource(decodeString("")));

    /**
     * Cached Class reference, filled on first use by the icon initializer above.
     */
    static Class iconOwnerClass;

    MappingDialog(Frame parent, Hashtable classes, Hashtable mappings) {
        super(parent, true);
        setTitle(decodeString(""));
        this.mappings = mappings;
        setLayout(new BorderLayout());
        JPanel propertiesPanel = new JPanel();

        propertiesPanel.setBorder(
            BorderFactory.createTitledBorder(decodeString("")));

        // Created before the property panel because the panel's constructor takes it.
        messageLabel = new JLabel("",
                                  null,
                                  JLabel.LEFT);

        messageLabel.setAlignmentX(LEFT_ALIGNMENT);
        messageLabel.setFont(new Font(
                decodeString(""),
                Font.BOLD,
                10));

        propertyPanel = new ClassPropertyPanel(mappings,
                                               messageLabel);

        propertiesPanel.setLayout(new BorderLayout());
        propertiesPanel.add(propertyPanel, BorderLayout.CENTER);

        add(propertiesPanel, BorderLayout.CENTER);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.fill = GridBagConstraints.BOTH;

        // The message label sits in column 0 with weight 1, so it takes the extra width and pushes
        // Cancel and OK (columns 1 and 2, weight 0) to the right.
        gbc.insets = new Insets(2, 10, 2, 2);
        buttonsPanel.add(messageLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.EAST;
        buttonsPanel.add(cancelButton, gbc);
        gbc.gridx = 2;
        buttonsPanel.add(okButton, gbc);
        add(buttonsPanel, BorderLayout.SOUTH);

        setSize(600, 400);

        // Display classes sorted
        Vector nodes = new Vector(classes.values());
        Collections.sort(nodes, new ClassNodeComparator(this));

        for (int i = 0; i < nodes.size(); i++) {
            propertyPanel.addClass((ComWrapperGenerator)nodes.get(i));
        }
        addWindowListener(new DialogCloseListener(this));
    }

    public void displayMessage(String message)
    {
        messageLabel.setText(message);
        messageLabel.setIcon(messageIcon);
    }

    public void clearMessage()
    {
        messageLabel.setText("");
        messageLabel.setIcon(null);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource()==okButton)
        {
            // Clearing before putAll drops entries the panel no longer reports, instead of merging
            // old and new mappings.
            mappings.clear();
            mappings.putAll(
                propertyPanel.getNameMappings());

            dispose();
            return;
        }

        if (e.getSource()==cancelButton)
        {
            dispose();

            return;
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked exception in NoClassDefFoundError and keeps its message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the XOR scrambling applied to string literals.
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0, length = cs.length; i < length; ++i) {
            cs[i] = (char) (cs[i] ^ (char) ((i%5)!=0?((i%5)!=1?((i%5)!=2?((i%5)!=3?5:15)
                :103)
                :95)
                :6));
        }
        return new String(cs);
    }
}

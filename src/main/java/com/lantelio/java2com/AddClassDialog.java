/*
 * Runs a modal dialog for editing a space-separated list of class names held in a StringBuffer
 * owned by the caller. The constructor splits the buffer into names and shows them in a sorted
 * list. The Add button is enabled only while the typed name loads through Class.forName. OK writes
 * the list back into the buffer, and Cancel closes the dialog without touching the buffer.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class AddClassDialog extends Dialog implements ItemListener, ActionListener, TextListener {

  /**
   * Holds the tokens from the initial buffer in their original order, duplicates included. The
   * shown list drops duplicates through insertSorted.
   */
  private Vector allClasses = new Vector();
  private TextField nameField = new TextField();
  private List existingList = new List(15);
  private Button removeButton = new Button(Messages.REMOVE);
  private Button addButton = new Button(Messages.ADD);
  private Button okButton = new Button(Messages.OK);
  private Button cancelButton = new Button(Messages.CANCEL);
  /**
   * Shared with the caller and rewritten only when OK is pressed.
   */
  StringBuffer result;

  AddClassDialog(Frame parent, StringBuffer result) {
    super(parent, true);
    this.result = result;
    this.setTitle(Messages.CLASS_DIALOG_TITLE);

    // The tokenizer splits on whitespace, so "a.B  c.D" gives the two tokens a.B and c.D.
    for (StringTokenizer tokenizer = new StringTokenizer("" + result);
        tokenizer.hasMoreTokens();
        allClasses.addElement(tokenizer.nextToken()));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    GridBagLayout gbl = new GridBagLayout();
    this.setLayout(gbl);

    /* Java class name and a TextField */
    Label javaClassLabel = new Label(Messages.NEW_NAME);
    gbl.setConstraints(javaClassLabel, gbc);
    this.add(javaClassLabel);
    gbl.setConstraints(nameField, gbc);
    this.add(nameField);

    /* Existing java classes (viewed) by the COM client */
    Label existingClassLabel = new Label(Messages.EXISTING_CLASSES_INTERFACES);
    gbl.setConstraints(existingClassLabel, gbc);
    this.add(existingClassLabel);
    gbl.setConstraints(existingList, gbc);
    this.add(existingList);

    /* Add, remove, ok, cancel buttons */
    Panel buttonPanel = new Panel(new FlowLayout());
    buttonPanel.add(this.addButton);
    buttonPanel.add(this.removeButton);
    buttonPanel.add(this.okButton);
    buttonPanel.add(this.cancelButton);
    gbl.setConstraints(buttonPanel, gbc);
    this.add(buttonPanel);

    for (Enumeration e = allClasses.elements(); e.hasMoreElements();
        insertSorted(e.nextElement() + ""));

    /* Add listeners */
    existingList.addItemListener(this);
    addButton.addActionListener(this);
    removeButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    nameField.addTextListener(this);

    // Add waits for a loadable name and Remove waits for a selection. The listeners turn each one
    // on later.
    addButton.setEnabled(false);
    removeButton.setEnabled(false);
    this.pack();
  }  

  /**
   * An empty or blank field skips the load. Any exception from Class.forName also leaves Add
   * disabled.
   */
  public void textValueChanged(TextEvent e) {
    boolean canAdd = false;
    String className = nameField.getText().trim();
    if (className.length() != 0) {
      try {
        Class.forName(className);
        canAdd = true;
      } catch (Exception ex) {
        // Class could not be loaded; adding stays disabled
      }
    }
    addButton.setEnabled(canAdd);
  }

  /**
   * Scans in order and returns the index of an equal item, or inserts before the first larger one,
   * so the list stays ascending with no duplicates. For example, with [a.A, c.C] and target b.B,
   * index 0 compares greater, index 1 compares smaller, so b.B goes in at 1.
   */
  int insertSorted(String target) {
    int itemCount = existingList.getItemCount();
    for (int i = 0; i < itemCount; i++) {
      String existing = existingList.getItem(i);
      if (target.equals(existing))
        return i;
      if (target.compareTo(existing) < 0) {
        existingList.addItem(target, i);
        return i;
      }
    }
    existingList.add(target);
    return existingList.getItemCount()-1;
  }


  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == existingList) {
      removeButton.setEnabled(existingList.getSelectedIndex() >= 0);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      // Clears the buffer, then appends every item with a trailing space, e.g. "a.A b.B ".
      result.setLength(0);
      for (int i = 0, count = existingList.getItemCount(); i < count; i++) {
        result.append(existingList.getItem(i) + " ");
      }
      dispose();
      return;
    } 
    else if (e.getSource() == cancelButton) {
      dispose();
      return;
    } else if (e.getSource() == addButton) {
      insertSorted(nameField.getText().trim());
    } 
    
    if (e.getSource() == removeButton) {
      // After removal the same index now holds the next item. If the last item was removed, the
      // new last one is selected instead: with three items, removing index 2 selects 1. An emptied
      // list disables Remove.
      int selectIndex = existingList.getSelectedIndex();
      existingList.remove(selectIndex);
      if (selectIndex >= existingList.getItemCount())
        selectIndex = existingList.getItemCount()-1;
      if (selectIndex >=0) {
        existingList.select(selectIndex);
      } else {
        removeButton.setEnabled(false);
      }
    }
  }

  /**
   * XORs each character with a repeating five-entry key, chosen by position modulo 5. The output
   * has the same length as the input.
   */
  private static String decodeString(String input) {
    char[] raw = input.toCharArray();
    char[] data = new char[raw.length];
    final int s = raw.length;
    for (int i = 0; i < s; i++) {
      data[i] = (char) (raw[i] ^ new char[] { 55,14,83,59,106 }[(i % 5)]);
    }
    return new String(data);
  }
}

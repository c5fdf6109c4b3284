/*
 * Runs a modal dialog that edits the caller's nameMappings table, which maps a Java class or
 * member key to a COM name. The classMap keys are Class objects, and their values supply the
 * methods and fields offered for the chosen class. Each line shown in mappingList is stored in
 * mappingPairs along with its key and COM name. Close then rebuilds nameMappings only from the
 * lines still listed, while Cancel leaves it untouched. Choosing the blank class shows a free-text
 * member field, and choosing a real class shows a choice of its members.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class NameMapDialog extends Dialog implements ItemListener, ActionListener, TextListener {
  
  /**
   * Keys are Class objects, and values are cast to ComWrapperGenerator when a class is chosen.
   */
  private Hashtable classMap;
  /**
   * Owned by the caller. It is changed only by the Close button.
   */
  private Hashtable nameMappings;
  /**
   * Runs parallel to memberChoice: item i of the choice is element i here. It is null while no
   * class is chosen.
   */
  private Vector memberObjects;
  /**
   * Entries stay here after their line leaves the list. Close reads only the listed lines, so
   * leftover entries are ignored, and re-adding the same shown text overwrites its entry.
   */
  private Hashtable mappingPairs = new Hashtable(); // shown text -> { name-mapping key, COM name }

  private Choice classChoice = new Choice();
  private Choice memberChoice = new Choice();
  
  private TextField memberNameField = new TextField();
  Panel memberPanel = new Panel();

  private TextField comNameField = new TextField();
  private List mappingList = new List(15);
  
  private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
  private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
  private Button removeMappingButton = new Button(Messages.REMOVE_SELECTED);
  private Button closeButton = new Button(Messages.CLOSE);
  private Button cancelButton = new Button(Messages.CANCEL);
  
  NameMapDialog(Frame parent,
                Hashtable classMap,
                Hashtable nameMappings) {
    super(parent, true);
    this.setTitle(Messages.NAMES_DIALOG_TITLE);
    this.classMap = classMap;
    this.nameMappings = nameMappings;
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    GridBagLayout gbl = new GridBagLayout();
    this.setLayout(gbl);

    Panel pcls = new Panel(new BorderLayout());
    pcls.add(new Label(Messages.JAVA_CLASS_INTERFACE), BorderLayout.WEST);
    pcls.add(classChoice, BorderLayout.CENTER);
    gbl.setConstraints(pcls, gbc); this.add(pcls);
    
    Panel pmem = new Panel(new BorderLayout());
    pmem.add(new Label(Messages.MEMBER), BorderLayout.WEST);
    // The order of the add calls fixes the cards. The text field is the first card and the member
    // choice is the last, which is what first() and last() switch to.
    memberPanel.setLayout(new CardLayout());
    memberPanel.add(decodeString(""), memberNameField);
    memberPanel.add(decodeString(""), memberChoice);
    pmem.add(memberPanel, BorderLayout.CENTER);
    gbl.setConstraints(pmem, gbc); this.add(pmem);
    
    Panel pcom = new Panel(new BorderLayout());
    pcom.add(new Label(Messages.COM_NAME), BorderLayout.WEST);
    pcom.add(comNameField, BorderLayout.CENTER);
    gbl.setConstraints(pcom, gbc); this.add(pcom);

    /* add class and add member buttons */
    Panel buttonPanel = new Panel(new FlowLayout());
    buttonPanel.add(addClassButton);
    buttonPanel.add(addMemberButton);
    gbl.setConstraints(buttonPanel, gbc); this.add(buttonPanel);

    /* the list of existing JavaClass<->COMName mappings */
    Label existingLabel = new Label(Messages.EXISTING_NAME_CHANGES);
    gbl.setConstraints(existingLabel, gbc); this.add(existingLabel);
    gbl.setConstraints(mappingList, gbc); this.add(mappingList);
    
    Panel finishPanel = new Panel(new FlowLayout());
    finishPanel.add(removeMappingButton);
    finishPanel.add(closeButton);
    finishPanel.add(cancelButton);
    gbl.setConstraints(finishPanel, gbc); this.add(finishPanel);
    
    /* Populate the class list */
    classChoice.add(""); /* blank */
    for (Enumeration e = classMap.keys(); e.hasMoreElements(); ) {
      Class cls = (Class) e.nextElement();
      addClassChoice(cls.getName());      
    }
    
    /* Populate the existing mappings */
    for (Enumeration e = nameMappings.keys(); e.hasMoreElements(); ) {
      String memberName = "" + e.nextElement();
      String displayName = memberName;
      /* keys without a space get the prefix that is stripped again on close */
      if (memberName.indexOf(" ") == -1) {
        displayName = decodeString("") + memberName;
      }
      String comName = "" + nameMappings.get(memberName);
      String mappingName = displayName + decodeString("") + comName;
      // Records the key and COM name under the shown text and inserts the line in sorted order.
      addMapping(mappingName + "", memberName, comName);
    }
    
    /* Add listeners */
    classChoice.addItemListener(this);
    memberChoice.addItemListener(this);
    mappingList.addItemListener(this);
    addClassButton.addActionListener(this);
    addMemberButton.addActionListener(this);
    removeMappingButton.addActionListener(this);
    closeButton.addActionListener(this);
    cancelButton.addActionListener(this);
    comNameField.addTextListener(this);
    memberNameField.addTextListener(this);

    /* Set default states of buttons */
    addClassButton.setEnabled(false);
    addMemberButton.setEnabled(false);
    removeMappingButton.setEnabled(false);
    this.pack();
  }

  /**
   * With a class chosen, both Add buttons depend only on the COM name. With the blank class, only
   * Add Member can be enabled, and only when the member name and the COM name are both valid.
   */
  public void textValueChanged(TextEvent e) {
    boolean comIsValid = isValidComName(), classChosen = !classChoice.getSelectedItem().equals("");
    if (classChosen) {
      addClassButton.setEnabled(comIsValid);
      addMemberButton.setEnabled(comIsValid);
    } else {
      addClassButton.setEnabled(false);
      addMemberButton.setEnabled(isValidMemberName() && comIsValid);
    }
  }
  
  /**
   * Needs non-empty trimmed text made only of Java identifier characters. For example, "get_x1"
   * passes and "a b" fails at the space.
   */
  private boolean isValidMemberName() {
    boolean nonZeroLength, allJavaIdentifierPart = (nonZeroLength = (memberNameField.getText().trim().toCharArray().length != 0));
    char[] chars = memberNameField.getText().trim().toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (!Character.isJavaIdentifierPart(chars[i])) {
        return false;
      }
    } 
    return allJavaIdentifierPart && nonZeroLength;
  }
  
  /**
   * Rejects any character that is not a Java identifier part. Empty text has nothing to reject, so
   * it returns true.
   */
  private boolean isValidComName() {
    boolean allJavaIdentifierPart = true;
    char[] chars = comNameField.getText().trim().toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (!Character.isJavaIdentifierPart(chars[i])) {
        return false;
      }
    }
    return allJavaIdentifierPart;
  }
  
  /**
   * An equal name is not placed before its match and goes after it.
   */
  void addClassChoice(String className) {
    /* Inserts the class name into the choice sorted by classname ascending */
    int totalCount = classChoice.getItemCount();
    for (int index = 0; index < totalCount; index++) {
      String itemBelow = classChoice.getItem(index);
      if (className.compareTo(itemBelow) < 0) {
        classChoice.insert(className, index);
        return;
      }
    }
    classChoice.add(className);
  }
  
  /**
   * Unlike the class list in AddClassDialog, this keeps duplicates and returns the index where the
   * line landed, so the caller can select it.
   */
  int addMappingSorted(String target) {
    int totalCount = mappingList.getItemCount();
    for (int index = 0; index < totalCount; index++) {
      String existing = mappingList.getItem(index);
      if (target.compareTo(existing) < 0) {
        mappingList.addItem(target, index);
        return index;
      }
    } 
    mappingList.add(target);
    return mappingList.getItemCount()-1;
  }

  /* Shows a mapping, and keeps its key and COM name for Close */
  int addMapping(String shown, String key, String comName) {
    mappingPairs.put(shown, new String[] { key, comName });
    return addMappingSorted(shown);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      // Clearing first means any mapping whose line was removed from the list disappears from the
      // table.
      nameMappings.clear();
      String[] nameMappingArray = mappingList.getItems();
      for (int index = 0; index <nameMappingArray.length; index++) {
        String[] pair = (String[]) mappingPairs.get(nameMappingArray[index]);
        nameMappings.put(pair[0], pair[1]);
      }
      dispose();
      return;
    } 
    
    if (e.getSource() == cancelButton) {
      dispose();
      return;
    } 
    
    if (e.getSource() == addClassButton) {
      String concatName = classChoice.getSelectedItem();
      try {
        // If the class cannot be loaded, the method returns without adding anything.
        Class tmpCls = GenNetClassLoader.getClassForName(concatName);
        // Class.toString adds a "class " or "interface " prefix, so the key for com.x.Y becomes
        // "class com.x.Y".
        concatName = tmpCls + "";
   
        String[] nameMappingItems = mappingList.getItems();
        // Only the first line with the same prefix is removed, and the loop then stops because the
        // copied item array no longer matches the list. This keeps one line per class.
        for (int index = 0; index < nameMappingItems.length; index++) {
          if (nameMappingItems[index].startsWith(concatName + decodeString(""))) {
            mappingList.remove(index);
            break;
          }
        }
        
        int index = addMapping(concatName + decodeString("") + comNameField.getText().trim() + "", concatName, comNameField.getText().trim());
        mappingList.select(index);
        removeMappingButton.setEnabled(true);
      } catch (ClassNotFoundException cnfe) {
        return;
      }
    } 
    if (e.getSource() == addMemberButton) {
      String name, key;
      // For the blank class, the shown name uses the raw text while the key is trimmed. Otherwise
      // both come from the toString of the Method or Field at the chosen index.
      if (classChoice.getSelectedItem().equals("")) {
        name = decodeString("") + memberNameField.getText();
        key = memberNameField.getText().trim();
      } else {
        name = "" + memberObjects.elementAt(memberChoice.getSelectedIndex());
        key = name;
      }
      String memberWithClassName = name + decodeString("");
      String[] nameMappingItems = mappingList.getItems();
      for (int index = 0; index < nameMappingItems.length; index++) {
        if (nameMappingItems[index].startsWith(memberWithClassName)) {
          mappingList.remove(index);
          break;
        }
      }
      
      // Replaces the earlier line for this member in the same way as for a class, then selects the
      // new line so Remove applies to it.
      int index = addMapping(memberWithClassName + "" + comNameField.getText().trim() + "", key, comNameField.getText().trim());
      mappingList.select(index);
      removeMappingButton.setEnabled(true);
    } 
    
    if (e.getSource() == removeMappingButton) {
      // Uses the same neighbour-selection rule as AddClassDialog: the next item is selected, or
      // the new last one, and Remove is disabled once the list is empty.
      int selectIndex = mappingList.getSelectedIndex();
      mappingList.remove(selectIndex);
      
      if (selectIndex >= mappingList.getItemCount())
        selectIndex = mappingList.getItemCount()-1;
    
      if (selectIndex >= 0) {
        mappingList.select(selectIndex);
      } else {
        removeMappingButton.setEnabled(false);
      }
    }
 
  }

  public void itemStateChanged(ItemEvent e) {
    // A class change clears the COM name and the member data, so no stale member index can point
    // into the old memberObjects.
    if (e.getSource() == classChoice) {
      comNameField.setText("");
      memberChoice.removeAll();
      this.memberObjects = null;
      String selectedClass = classChoice.getSelectedItem();
      if (selectedClass.equals("")) {
        ((CardLayout) memberPanel.getLayout()).first(memberPanel);
        addClassButton.setEnabled(classChoice.getSelectedItem().length() != 0);
        return;
      }
      addClassButton.setEnabled(true);
      ((CardLayout) memberPanel.getLayout()).last(memberPanel);
      try {
        // Methods are appended before fields, in both the choice and memberObjects, so their
        // indexes stay matched.
        ComWrapperGenerator cinfo = (ComWrapperGenerator) classMap.get(GenNetClassLoader.getClassForName(selectedClass));
        Vector methods = cinfo.getMethods();
        memberObjects = new Vector();
        for (Enumeration e1 = methods.elements(); e1.hasMoreElements(); ) {
          Method meth = (Method) e1.nextElement();
          String sig = meth + "";
          sig = sig.substring(sig.indexOf(""));
          sig = sig.substring(0, sig.indexOf("") +1);
          memberChoice.add(meth.getName() + sig);
          memberObjects.addElement(meth);
        }
        for (Enumeration e1 = cinfo.getFields().elements(); e1.hasMoreElements(); ) {
          Field fld = (Field) e1.nextElement();
          memberChoice.add(fld.getName());
          memberObjects.addElement(fld);
        }
      } catch (ClassNotFoundException cnfe) {
        // class could not be loaded; the member choice stays as filled so far
      }
      addClassButton.setEnabled(true); 
    } else if (e.getSource() == memberChoice) {
      // Picking another member clears the COM name, so it must be typed again for that member.
      comNameField.setText("");
    } else if (e.getSource() == mappingList) {
      removeMappingButton.setEnabled(mappingList.getSelectedIndex() >= 0);
    } 
  }

  /**
   * Uses the same repeating five-entry XOR as in AddClassDialog, but with its own key.
   */
  private static String decodeString(String input) {
    char[] raw = input.toCharArray();
    char[] data = new char[raw.length];
    final int s = raw.length;
    for (int i = 0; i < s; i++) {
      data[i] = (char) (raw[i] ^ new char[] { '_','1',(char)95,'\t','\f' }[(i % 5)]);
    }
    return new String(data);
  }
}

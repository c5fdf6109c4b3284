/*
 * Lays out a Swing frame of AWT widgets whose buttons go through actionPerformed, with any
 * exception shown in the status field. Opening a jar points the class loader at it and fills the
 * class tree; the ticked class names, joined with spaces, go with nameOverrides and iids to
 * analysis and generation. A project is saved as one serialized ProjectState holding the fields,
 * the ticked classes and the overrides split into class and member names. Loading applies these in
 * the order the tree needs.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The java2com window: a jar's classes as a tree to tick, the library name and
 * output folder, the COM names, generation, and the project saved and loaded.
 */
class MainDialog extends JFrame implements ActionListener {

    TextField jarField = new TextField();
    TextField libNameField = new TextField();
    /**
     * Starts at the absolute path of the working directory.
     */
    TextField outDirField = new TextField(new File("").getAbsolutePath());
    TextField statusField = new TextField();
    ClassTreeViewPanel classTree = new ClassTreeViewPanel();

    private Button jarButton = new Button(Messages.JAVA_CLASSES_AND_INTERFACES);
    private Button namesButton = new Button(Messages.NAMES);
    private Button generateButton = new Button(Messages.GENERATE);
    private Button saveButton = new Button(Messages.SAVE);
    private Button loadButton = new Button(Messages.LOAD);

    /** The COM names chosen, as ComWrapperGenerator's name overrides. */
    Hashtable nameOverrides = new Hashtable();
    /** The GUIDs given to the classes, kept from one generation to the next. */
    Hashtable iids = new Hashtable();

    MainDialog() {
        super(Messages.MAIN_DIALOG_TITLE);
        // Closing disposes only this frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Pairs of cells; the jar button stands in the label's place.
        Panel fields = new Panel(new GridLayout(3, 2));
        fields.add(jarButton);
        fields.add(jarField);
        fields.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE));
        fields.add(libNameField);
        fields.add(new Label(Messages.OUTPUT_DIRECTORY));
        fields.add(outDirField);
        Panel buttons = new Panel();
        buttons.add(namesButton);
        buttons.add(generateButton);
        buttons.add(saveButton);
        buttons.add(loadButton);
        Panel south = new Panel(new BorderLayout());
        south.add(buttons, BorderLayout.NORTH);
        south.add(statusField, BorderLayout.SOUTH);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(classTree, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        jarButton.addActionListener(this);
        namesButton.addActionListener(this);
        generateButton.addActionListener(this);
        saveButton.addActionListener(this);
        loadButton.addActionListener(this);
        setSize(600, 500);
    }

    public static void main(String[] args) {
        new MainDialog().setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == jarButton) {
                File f = chooseFile(Messages.JAVA_CLASSES_AND_INTERFACES, FileDialog.LOAD);
                if (f != null) {
                    openJar(f);
                }
            } else if (e.getSource() == namesButton) {
                // Analysis of the current ticks runs first, then the mapping dialog is given
                // Main.classesAnalyzed along with nameOverrides.
                analyse();
                new MappingDialog(this, Main.classesAnalyzed, nameOverrides).setVisible(true);
            } else if (e.getSource() == generateButton) {
                generate();
            } else if (e.getSource() == saveButton) {
                File f = chooseFile(Messages.SAVE, FileDialog.SAVE);
                if (f != null) {
                    saveProject(f);
                }
            } else if (e.getSource() == loadButton) {
                File f = chooseFile(Messages.LOAD, FileDialog.LOAD);
                if (f != null) {
                    loadProject(f);
                }
            }
        } catch (Exception ex) {
            statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
        }
    }

    private File chooseFile(String title, int mode) {
        FileDialog fd = new FileDialog(this, title, mode);
        fd.setVisible(true);
        // A cancelled dialog gives a null file name, and null here.
        return fd.getFile() == null ? null : new File(fd.getDirectory(), fd.getFile());
    }

    /**
     * Shows the jar's classes, and loads the classes from it from now on.
     */
    void openJar(File jar) throws IOException {
        jarField.setText(jar.getPath());
        // The loader is replaced before the tree is filled, so classes are looked up in this jar
        // from now on.
        GenNetClassLoader.createClassLoader(new String[] {jar.getPath()});
        classTree.setJar(jar);
    }

    private String tickedClasses() {
        StringBuffer names = new StringBuffer();
        for (Enumeration e = classTree.getSelectedClassNames().elements(); e.hasMoreElements();) {
            // Ticks on "com.x.A" and "com.x.B" give "com.x.A com.x.B " with a trailing space; no
            // ticks give "".
            names.append(e.nextElement()).append(' ');
        }
        return names.toString();
    }

    /**
     * Analyses the ticked classes and those they use, into Main.classesAnalyzed.
     */
    void analyse() throws ClassNotFoundException, IOException {
        // Set before analysis as well as before generation, so both see the current names.
        ComWrapperGenerator.setNameOverrides(nameOverrides);
        Main.buildClassMap(tickedClasses(), statusField, libNameField.getText().trim(), iids);
    }

    void generate() throws ClassNotFoundException, IOException {
        ComWrapperGenerator.setNameOverrides(nameOverrides);
        Main.writeTypeLibrary(outDirField.getText().trim(), tickedClasses(), libNameField.getText().trim(),
                statusField, iids);
    }

    void saveProject(File file) throws IOException {
        ProjectState state = new ProjectState();
        // Texts are stored untrimmed, as typed.
        state.name = libNameField.getText();
        state.inputFile = jarField.getText();
        state.outputFile = outDirField.getText();
        state.entries = classTree.getSelectedClassNames();
        // the names of the classes apart from those of their members
        state.classNames = new Hashtable();
        state.memberNames = new Hashtable();
        Vector classKeys = new Vector();
        // Before any analysis the map is null, so every override is filed as a member name.
        if (Main.classesAnalyzed != null) {
            for (Enumeration e = Main.classesAnalyzed.keys(); e.hasMoreElements();) {
                // Keys are turned into strings so they can be matched against the override keys.
                classKeys.addElement(e.nextElement() + "");
            }
        }
        // An override whose key is an analysed class goes to classNames, and every other one to
        // memberNames.
        for (Enumeration e = nameOverrides.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            (classKeys.contains(key) ? state.classNames : state.memberNames).put(key, nameOverrides.get(key));
        }
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(state);
        out.close();
    }

    void loadProject(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        // The stream must hold a ProjectState; anything else fails the cast.
        ProjectState state = (ProjectState) in.readObject();
        in.close();
        libNameField.setText(state.name);
        outDirField.setText(state.outputFile);
        // An empty input path skips opening and leaves the tree as it was; the jar is opened
        // before the ticks are set, since they apply to the tree it builds.
        if (state.inputFile.length() != 0) {
            openJar(new File(state.inputFile));
        }
        classTree.setSelectedClassNames(state.entries);
        // Cleared and refilled in place, so the same table stays in use; the two parts together
        // rebuild the overrides that were saved.
        nameOverrides.clear();
        nameOverrides.putAll(state.classNames);
        nameOverrides.putAll(state.memberNames);
    }
}

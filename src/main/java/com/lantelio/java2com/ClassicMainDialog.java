/*
 * Lays out an AWT frame whose buttons all land in actionPerformed, which branches on the event's
 * source and shows any exception in the status field. nameOverrides and iids are shared by the
 * names dialog, generation and the settings file, and loadSettings replaces both tables.
 * settingsFile is set by each load or save, and it is the file exit saves to. The names button
 * analyses the listed classes before the names dialog is handed Main.classesAnalyzed.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Hashtable;

/**
 * The classic java2com window: the library name, the classes, the output
 * folder, the COM names, generation, and the settings loaded and saved.
 */
class ClassicMainDialog extends Frame implements ActionListener {

    TextField libNameField = new TextField(30);
    TextField classesField = new TextField(30);
    /**
     * Starts at the absolute path of the working directory.
     */
    TextField outDirField = new TextField(new File("").getAbsolutePath(), 30);
    TextField statusField = new TextField();
    Checkbox autoSaveBox = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
    Checkbox dumpBox = new Checkbox(Messages.DUMP_ANALYSIS);

    private Button classesButton = new Button(Messages.ADD);
    private Button outDirButton = new Button(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE);
    private Button namesButton = new Button(Messages.NAMES);
    private Button generateButton = new Button(Messages.GENERATE);
    private Button loadButton = new Button(Messages.LOAD_SETTINGS);
    private Button saveButton = new Button(Messages.SAVE_SETTINGS);
    private Button aboutButton = new Button(Messages.ABOUT);
    private Button licenseButton = new Button(Messages.LICENSE_INFORMATION);

    /** The COM names chosen, as ComWrapperGenerator's name overrides. */
    Hashtable nameOverrides = new Hashtable();
    /** The GUIDs given to the classes, kept from one generation to the next. */
    Hashtable iids = new Hashtable();
    /** The settings file last loaded or saved, saved again on exit if asked. */
    File settingsFile;
    /** The class path the settings loaded named, saved with them. */
    SettingsFile.Part classPath;
    /** The licence information window, once opened: it closes with this one. */
    LicenseInfo licenseInfo;

    ClassicMainDialog() {
        super(Messages.MAIN_DIALOG_TITLE);
        // The grid fills row by row with a label, a field and a button; the blank Label fills the
        // button cell of the library row.
        Panel fields = new Panel(new GridLayout(3, 3));
        fields.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE));
        fields.add(libNameField);
        fields.add(new Label());
        fields.add(new Label(Messages.JAVA_CLASSES_AND_INTERFACES));
        fields.add(classesField);
        fields.add(classesButton);
        fields.add(new Label(Messages.OUTPUT_DIRECTORY));
        fields.add(outDirField);
        fields.add(outDirButton);
        // Eight cells for the six buttons and the two check boxes.
        Panel buttons = new Panel(new GridLayout(2, 4));
        buttons.add(namesButton);
        buttons.add(generateButton);
        buttons.add(loadButton);
        buttons.add(saveButton);
        buttons.add(autoSaveBox);
        buttons.add(dumpBox);
        buttons.add(aboutButton);
        buttons.add(licenseButton);
        add(fields, BorderLayout.NORTH);
        add(buttons, BorderLayout.CENTER);
        add(statusField, BorderLayout.SOUTH);
        // The check boxes get no listener; their states are read at generation and on exit.
        Button[] all = {classesButton, outDirButton, namesButton, generateButton, loadButton, saveButton,
                aboutButton, licenseButton};
        for (int i = 0; i < all.length; i++) {
            all[i].addActionListener(this);
        }
        // Closing goes through exit, so the auto-save and the licence window are handled.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        pack();
    }

    public static void main(String[] args) {
        new ClassicMainDialog().setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == classesButton) {
                // The dialog is handed a buffer holding the current list, which is read back and
                // trimmed as soon as setVisible returns.
                StringBuffer classes = new StringBuffer(classesField.getText());
                new AddClassDialog(this, classes).setVisible(true);
                classesField.setText(classes.toString().trim());
            } else if (e.getSource() == outDirButton) {
                // A save dialog is used to pick the folder; only its directory is kept, and
                // cancelling, which gives null, leaves the field as it was.
                FileDialog fd = new FileDialog(this, Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.SAVE);
                fd.setVisible(true);
                if (fd.getDirectory() != null) {
                    outDirField.setText(fd.getDirectory());
                }
            } else if (e.getSource() == namesButton) {
                // Analysis runs first, with the text now in the field and the shared iids, before
                // the names dialog is given Main.classesAnalyzed and nameOverrides.
                Main.buildClassMap(classesField.getText(), statusField, libNameField.getText().trim(), iids);
                new NameMapDialog(this, Main.classesAnalyzed, nameOverrides).setVisible(true);
            } else if (e.getSource() == generateButton) {
                generate();
            } else if (e.getSource() == loadButton || e.getSource() == saveButton) {
                // Load and save share one path; the flag picks the dialog's title and mode and
                // which method gets the file.
                boolean load = e.getSource() == loadButton;
                FileDialog fd = new FileDialog(this,
                        load ? Messages.LOAD_SETTINGS_DIALOG_TITLE : Messages.SAVE_SETTINGS_DIALOG_TITLE,
                        load ? FileDialog.LOAD : FileDialog.SAVE);
                fd.setVisible(true);
                // A null file name means the dialog was cancelled.
                if (fd.getFile() != null) {
                    File f = new File(fd.getDirectory(), fd.getFile());
                    if (load) {
                        loadSettings(f);
                    } else {
                        saveSettings(f);
                    }
                }
            } else if (e.getSource() == aboutButton) {
                new AboutDialog(this).setVisible(true);
            } else if (e.getSource() == licenseButton) {
                // Made once and reused, so exit can dispose its frame.
                if (licenseInfo == null) {
                    licenseInfo = new LicenseInfo();
                }
                licenseInfo.showWindow();
            }
        } catch (Exception ex) {
            // Runtime exceptions are caught too, so a failed action leaves the window open with
            // the message shown.
            statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
        }
    }

    /**
     * Generates, unless the library name is missing or holds white space.
     *
     * @return whether it generated
     */
    boolean generate() throws ClassNotFoundException, IOException {
        String libName = libNameField.getText().trim();
        // Checked after trimming: "  Lib " becomes "Lib" and passes, while "My Lib" fails at the
        // inner space.
        if (libName.length() == 0) {
            statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }
        for (int i = 0; i < libName.length(); i++) {
            if (Character.isWhitespace(libName.charAt(i))) {
                statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
                return false;
            }
        }
        // Both are static settings, set just before each run so that run uses the current tick and
        // names.
        ComWrapperGenerator.debugEnabled = dumpBox.getState();
        ComWrapperGenerator.setNameOverrides(nameOverrides);
        Main.writeTypeLibrary(outDirField.getText().trim(), classesField.getText(), libName, statusField, iids);
        return true;
    }

    void saveSettings(File file) throws IOException {
        SettingsFile settings = new SettingsFile();
        // Field texts are saved trimmed; the tables go in as the same objects, not copies.
        settings.jarOrPackage.value = classesField.getText().trim();
        settings.properties.values.put("libName", libNameField.getText().trim());
        settings.properties.values.put("outDir", outDirField.getText().trim());
        settings.generatorSettings = nameOverrides;
        settings.iidOverrides = iids;
        settings.classPath = classPath;
        PrintStream out = new PrintStream(new FileOutputStream(file));
        settings.write(out);
        out.close();
        settingsFile = file;
        statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, file));
    }

    void loadSettings(File file) throws IOException {
        PushbackReader in = new PushbackReader(new InputStreamReader(new FileInputStream(file)), 2);
        SettingsFile settings = new SettingsFile(new XmlElement(in));
        in.close();
        classesField.setText(settings.jarOrPackage.value);
        // A missing libName gives an empty field, and a missing outDir keeps the current text.
        libNameField.setText("" + settings.properties.values.getOrDefault("libName", ""));
        outDirField.setText("" + settings.properties.values.getOrDefault("outDir", outDirField.getText()));
        classPath = settings.classPath;
        // The text is split on runs of white space, so "a.jar  classes" gives two entries; partOf
        // trimmed it, so no empty entry comes first. A new loader replaces the one before.
        if (settings.classPath != null) {
            GenNetClassLoader.createClassLoader(settings.classPath.value.split("\\s+"));
        }
        // The tables read from the file replace the current ones, so later edits go into them.
        nameOverrides = settings.generatorSettings;
        iids = settings.iidOverrides;
        settingsFile = file;
        statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, file));
    }

    /**
     * Saves the settings if asked to, and closes the window and the licence window.
     */
    void exit() {
        try {
            // Nothing is saved until a settings file has been loaded or saved at least once.
            if (autoSaveBox.getState() && settingsFile != null) {
                saveSettings(settingsFile);
            }
        } catch (IOException ex) {
            statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
        }
        // Disposed only if the licence window was ever opened.
        if (licenseInfo != null) {
            licenseInfo.frame.dispose();
        }
        dispose();
    }
}

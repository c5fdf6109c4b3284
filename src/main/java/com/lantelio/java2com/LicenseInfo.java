/*
 * Holds a licensee's company, email and license code, shows an AWT window for editing them, and
 * saves or loads them as a serialized object. validate reads the text fields and checks the code
 * against a 16-byte digest that DigestBuilder computes over text built from the company and email.
 * Only on a match does it copy the values into the serialized fields and keep the digest in
 * checksum. writeLicense depends on that checksum: it validates again, then prints the company, a
 * second digest combining company, a target IP and the checksum, and the checksum itself.
 * buildWindow must run before any field is read, so validate and showWindow call it first.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseInfo implements Serializable, ActionListener, TextListener {

    /**
     * Only these three fields are serialized. Everything marked transient below is rebuilt or
     * recomputed after loading.
     */
    String company = "";
    String email = "";
    String licenseCode = "";

    /**
     * The directory and file last chosen in a file dialog, used to preselect the next save or
     * load.
     */
    transient String directory;
    transient String fileName;
    transient Button loadButton;
    transient Button saveButton;
    transient Button closeButton;
    transient Frame frame;
    transient TextField emailField;
    transient TextField companyField;
    transient TextField codeField;

    /**
     * The digest from the last successful validate. It is null until then, and writeLicense feeds
     * it into the second digest.
     */
    transient byte[] checksum;

    /**
     * Runs on every edit of the three fields, so Save is enabled only while the current input
     * validates.
     */
    public void textValueChanged(TextEvent e)
    {
        saveButton.setEnabled(validate());
    }

    /**
     * Returns false unless company and email are non-blank after trimming and the code is exactly
     * 32 characters long. On failure it leaves the previously stored values as they were.
     */
    boolean validate() {
        buildWindow();

        String c = companyField.getText().trim();
        String e = emailField.getText().trim();
        String l = codeField.getText().trim();

        if (c.length() != 0 &&
            e.length() != 0 &&
            l.length() == 32) {

            // Joins company and email between three constant pieces. The resulting bytes are then
            // overwritten at their end before digesting.
            StringBuffer sb = new StringBuffer();
            sb.append(decodeString(""));
            sb.append(c);
            sb.append(decodeString(""));
            sb.append(e);
            sb.append(decodeString(""));

            // getBytes uses the platform default charset, so company or email text with non-ASCII
            // characters can give different bytes, and so a different digest, on machines with
            // different defaults.
            byte[] data = sb.toString().getBytes();

            // Fixed trailing bytes mixed into the digest input
            data[data.length-4] = 'e';
            data[data.length-2] = 'u';
            data[data.length-5] = 'x';
            data[data.length-3] = 'n';
            data[data.length-1] = '!';

            DigestBuilder db = new DigestBuilder();

            // init resets the digest state before the patched bytes are fed in. The result must
            // have at least 16 bytes, because the loop below reads indices 0 to 15.
            db.init();
            db.update(data, data.length);
            byte[] sum1 = db.digest();

            // The license code is the digest written as 32 hex digits
            for (int i = 0; i < 16; ++i) {
                // Each pair of hex digits is parsed as 0 to 255 and narrowed with byteValue, so
                // "ff" becomes -1 and matches the signed Java byte in the digest. A non-hex pair
                // throws NumberFormatException, which is not caught here.
                int ti = Integer.valueOf(l.substring(i*2, i*2+2), 16).byteValue();
                if (sum1[i] != ti) return false;
            }

            // Reached only when all 16 bytes match. The trimmed values replace the stored ones,
            // and the digest is kept for writeLicense.
            this.company = c;
            this.email = e;
            this.licenseCode = l;
            this.checksum = sum1;
            return true;
        }
        return false;
    }

    /**
     * Dispatches on which of the three buttons fired. Close only hides the frame, so the next
     * showWindow reuses the frame and its fields.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource()==closeButton) {
            frame.setVisible(false);
            return;
        }

        if (e.getSource()==saveButton) {
            FileDialog fd = new FileDialog(
                frame,
                Messages.SAVE_LICENSE_DIALOG_TITLE,
                FileDialog.SAVE);
            fd.setDirectory(directory);
            fd.setFile(fileName);
            // show blocks until the user picks a file or cancels. On cancel getFile is null, which
            // leaves directory and fileName unchanged.
            fd.show();
            if (fd.getFile() != null) {
                directory = fd.getDirectory();
                fileName = fd.getFile();
                File file;
                try {
                    file = new File(fd.getDirectory(),
                                    fd.getFile());

                    ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(file));
                    // Writes the whole object, but only the three non-transient strings reach the
                    // file. An IOException is ignored without notice.
                    ois.writeObject(this);
                    ois.close();
                }
                catch (IOException ex) { }
            }
            return;
        }

        if (e.getSource()==loadButton) {
            FileDialog fd = new FileDialog(
                frame,
                Messages.LOAD_LICENSE_DIALOG_TITLE,
                FileDialog.LOAD);

            fd.setDirectory(directory);
            fd.setFile(fileName);
            fd.show();

            if (fd.getFile() != null) {
                directory = fd.getDirectory();
                fileName = fd.getFile();

                try {
                    File file = new File(directory, fileName);

                    // This stream subclass accepts only LicenseInfo and String while
                    // deserializing, and rejects any other class and any proxy class with
                    // InvalidClassException.
                    ObjectInputStream ois = new ObjectInputStream(
                        new FileInputStream(file)) {
                        protected Class resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!name.equals(LicenseInfo.class.getName()) &&
                                !name.equals(String.class.getName())) {
                                throw new InvalidClassException(name, "Unexpected class in license file");
                            }
                            return super.resolveClass(desc);
                        }

                        protected Class resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                            throw new InvalidClassException("Unexpected proxy class in license file");
                        }
                    };
                    // The loaded object's transient fields are null, so only its strings are
                    // copied into this instance and shown in the text fields.
                    LicenseInfo li = (LicenseInfo)ois.readObject();
                    ois.close();
                    company = li.company;
                    email = li.email;
                    licenseCode = li.licenseCode;

                    companyField.setText(company);
                    emailField.setText(li.email);
                    codeField.setText(li.licenseCode);
                }
                catch (Exception ex) { }
            }
        }
    }

    /**
     * Prints a license block to out, or three fixed lines if validation fails. The second digest
     * covers company, targetIp and the first digest. Both digests are printed as signed decimal
     * byte values, each followed by a constant separator. Any exception, IOException included, is
     * caught and printed rather than thrown.
     */
    void writeLicense(PrintStream out,
                      String targetIp) throws IOException {
        try {
            if (!validate()) {
                out.println(decodeString(""));
                out.println(decodeString(""));
                out.println(decodeString(""));
                return;
            }

            out.println(decodeString("") + company + decodeString(""));

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();

            StringBuffer sb = new StringBuffer();
            sb.append(decodeString(""));
            sb.append(company);
            sb.append(decodeString(""));
            sb.append(targetIp);
            sb.append(decodeString(""));

            byte[] buffer = sb.toString().getBytes();

            // The first byte of the assembled text is overwritten with 0x07 before digesting, so
            // the digest does not depend on the original first character.
            buffer[0] = (byte)0x07;
            DigestBuilder db = new DigestBuilder();

            db.init();
            db.update(buffer, buffer.length);

            // Chains in the 16-byte checksum. validate has just returned true, so checksum is
            // non-null here.
            db.update(checksum, 16);

            byte[] sum2 = db.digest();
            out.print(decodeString(""));

            for (int i = 0; i < sum2.length; ++i) {
                // Each byte prints as a signed decimal, so 0xF0 prints as -16.
                out.print(sum2[i] + decodeString(""));
            }
            out.println(decodeString(""));
            out.print(decodeString(""));

            for (int i = 0; i < checksum.length; ++i) {
                out.print(checksum[i] + decodeString(""));
            }
            out.println(decodeString(""));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the window only once: loadButton serves as the built flag, so later calls return at
     * once. The fields start from the current serialized values, which matters after
     * deserialization, when every transient widget is null.
     */
    void buildWindow()
    {
        if (loadButton != null) return;

        loadButton = new Button(Messages.LOAD);
        saveButton = new Button(Messages.SAVE);
        closeButton = new Button(Messages.CLOSE);

        frame = new Frame(Messages.LICENSE_INFORMATION);
        emailField = new TextField(email, 40);
        companyField = new TextField(company, 40);
        codeField = new TextField(licenseCode, 40);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // Each text field and the button row span the rest of their row (REMAINDER) and stretch
        // horizontally. The labels keep the default constraints and sit before them.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        frame.setLayout(gbl);
        frame.add(new Label(Messages.COMPANY));
        frame.add(companyField);
        gbl.setConstraints(companyField, gbc);
        frame.add(new Label(Messages.CONTACT_EMAIL));
        frame.add(emailField);
        gbl.setConstraints(emailField, gbc);
        frame.add(new Label(Messages.LICENSE_CODE));
        frame.add(codeField);
        gbl.setConstraints(codeField, gbc);
        Panel buttons = new Panel();
        buttons.add(loadButton, decodeString(""));
        buttons.add(saveButton, decodeString(""));
        buttons.add(closeButton, decodeString(""));
        frame.add(buttons);
        gbl.setConstraints(buttons, gbc);
        frame.pack();
        loadButton.addActionListener(this);
        saveButton.addActionListener(this);
        closeButton.addActionListener(this);
        emailField.addTextListener(this);
        companyField.addTextListener(this);
        codeField.addTextListener(this);
    }

    void showWindow()
    {
        buildWindow();
        // Save starts enabled only if the current field values already validate.
        saveButton.setEnabled(validate());
        frame.setVisible(true);
    }

    // Reverses the XOR scrambling applied to string literals.
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0, length = cs.length; i < length; ++i) {
            cs[i] = (char) (cs[i] ^ (char) ((i%5)!=0?((i%5)!=1?((i%5)!=2?((i%5)!=3?45:35)
                :12)
                :111)
                :109));
        }
        return new String(cs);
    }
}

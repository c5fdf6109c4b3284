/*
 * Shows a modal about box over a parent frame, with four text labels and an OK button placed at
 * fixed pixel positions. It closes itself by disposing when OK is pressed or the window's close
 * control is used, and ignores all other window events.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class AboutDialog extends Dialog implements ActionListener, WindowListener {
	
	private Button okButton = new Button(Messages.OK);

	AboutDialog(Frame parent) {
		// Passing true makes the dialog modal, so while shown it blocks input to the parent frame.
		super(parent, true);
        setTitle(Messages.ABOUT_DIALOG_TITLE);
		Component productNameLabel = new Label(Messages.ABOUT_PRODUCT_NAME);
		Component toolNameLabel = new Label(Messages.translate(Messages.ABOUT_TOOL_NAME, Messages.PRODUCT_VERSION));
		Component copyright1Label = new Label(Messages.ABOUT_COPYRIGHT_1);
		Component copyright2Label = new Label(Messages.ABOUT_COPYRIGHT_2);
		okButton.addActionListener(this);
		// With no layout manager, the setBounds calls fix each component's pixel position and
		// size.
		setLayout(null);
		productNameLabel.setBounds(13, 35, 355, 18);
		toolNameLabel.setBounds(13, 53, 355, 18);
		copyright1Label.setBounds(13, 89, 355, 18);
		copyright2Label.setBounds(13, 107, 355, 18);
		okButton.setBounds(155, 138, 60, 25);
        add(productNameLabel);
		add(toolNameLabel);
		add(copyright1Label);
		add(copyright2Label);
        add(okButton);
        // The size must be set before centering, because centerOnScreen reads the current bounds.
        setSize(370, 180);
        centerOnScreen();
        addWindowListener(this);
    }

	private void centerOnScreen() {
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle rectangle = getBounds();
		// For a 1920x1080 screen and the 370x180 dialog, this places it at (775, 450).
		setLocation((dimension.width - rectangle.width) / 2, (dimension.height - rectangle.height) / 2);
    }

	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == okButton) {
			dispose();
			return;
		}
    }

	public void windowOpened(WindowEvent windowEvent) {
    }

	/**
	 * AWT dialogs do not close by themselves, so this dispose is what makes the close control
	 * work.
	 */
	public void windowClosing(WindowEvent windowEvent) {
		dispose();
    }

	public void windowClosed(WindowEvent windowEvent) {
    }

	public void windowIconified(WindowEvent windowEvent) {
    }

	public void windowDeiconified(WindowEvent windowEvent) {
    }

	public void windowActivated(WindowEvent windowEvent) {
    }

	public void windowDeactivated(WindowEvent windowEvent) {
    }

}

/*
 * Shows a modal option dialog after a system beep and returns the index of the button the user
 * picks. The static helper builds a fresh instance for each call.
 */
package com.renlerex.sae.redox;

import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class AlertDialog {
	
	public static final int PLAIN_MESSAGE 			= JOptionPane.PLAIN_MESSAGE;
	public static final int QUESTION_MESSAGE 		= JOptionPane.QUESTION_MESSAGE;
	public static final int INFORMATION_MESSAGE 	= JOptionPane.INFORMATION_MESSAGE;
	public static final int WARNING_MESSAGE 		= JOptionPane.WARNING_MESSAGE;
	public static final int ERROR_MESSAGE 			= JOptionPane.ERROR_MESSAGE;
	
	
	public int runModal(final String title, final String message, final int messageType, final String[] options) {
		
		ImageIcon icon = null;
		try {
			// Any failure while loading the icon leaves it null, and the dialog then uses the
			// default icon for the message type.
			icon = new ImageIcon(getClass().getResource("appIcon.gif"));
		} catch (Exception e) {
			icon = null;
		}
		Toolkit.getDefaultToolkit().beep();
		// The first option is preselected, so options must hold at least one entry; closing the
		// dialog returns JOptionPane.CLOSED_OPTION.
		int result = JOptionPane.showOptionDialog(null,
			    message, title, JOptionPane.PLAIN_MESSAGE, messageType, icon,
			    options, options[0]);
		return result;
	}
	public static int runModalDialog(final String title, final String message, final int messageType, final String[] options) {
		return new AlertDialog().runModal(title,message,messageType,options);
	}
}

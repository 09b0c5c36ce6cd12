package com.renlerex.sae.redox;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Text-field editor whose write method is invoked with a single String argument, the field's text.
 */
public class DefaultPropertyEditor extends AbstractPropertyEditor {

	/**
	 * Constructor
	 */
	public DefaultPropertyEditor(Object source, PropertyDescriptor prop) {
		super(source, prop);
	}

	/**
	 * Listener for changes in the entries of the property.
	 *
	 */
	private class Listener implements FocusListener, KeyListener {
		public void focusGained(FocusEvent arg0) {}

		/**
		 * The text is committed on focus loss and on Enter, so the same text can be written twice.
		 */
		public void focusLost(FocusEvent arg0) {
			JTextField textField = (JTextField) editor;
			updateValue(textField.getText());
		}

		public void keyTyped(KeyEvent arg0) {}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				JTextField textField = (JTextField) editor;
				updateValue(textField.getText());
			}
		}

		boolean processing = false;
		/**
		 * Updates the attribute value of the element set on the property accessed.
		 * @param text the new value
		 */
		private void updateValue(String text) {
			// flag for to lock this method to avoid 
			//reentrance caused by invoking method via reflection
			if (processing) return;
			processing = true;
			
			try {
				prop.getWriteMethod().invoke(source, new Object[] { text });
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// An IllegalArgumentException thrown by the setter is shown in an error dialog;
				// other failures are only printed.
				if (e.getTargetException() instanceof IllegalArgumentException) {
					showErrorMessage(e.getTargetException().getLocalizedMessage());
				} else {
					e.printStackTrace();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			processing = false;
		}

		private void showErrorMessage(String message) {
			new JOptionPane();
			JOptionPane.showMessageDialog(editor, message, "Error", JOptionPane.ERROR_MESSAGE);
		}

		public void keyReleased(KeyEvent arg0) {}
	}

	/**
	 * Implements: Register the appropriate listeners so that changes to the property are propagated to the element
	 */
	@Override
	protected void registerEditorListener() {
		// The editor component must be a JTextField.
		JTextField textField = (JTextField) editor;
		Listener listener = new Listener();
		textField.addFocusListener(listener);
		textField.addKeyListener(listener);
	}

	/**
	 * Creates a component for editing the property
	 */
	public Component getCustomEditor() {
		// The component and its listeners are created once. Every call re-reads the property and
		// resets the text, discarding any uncommitted typing.
		if (editor == null) {
			editor = new JTextField();
			registerEditorListener();
		}
		String init = "";
		try {
			// A null value shows as "", and a failed read leaves the field empty.
			final Object value = prop.getReadMethod().invoke(source, null);
			init = (value != null ? value.toString() : "");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		((JTextField) editor).setText(init);
		return (editor);
	}
	
}

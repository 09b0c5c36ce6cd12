package com.renlerex.sae.ui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts only an integer: digits, with a minus sign first.
 */
public class WholeNumberField extends JTextField {

	private static final long serialVersionUID = 1L;

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	/**
	 * @return The number in the field, 0 if it holds none.
	 */
	public int getValue() {
		try {
			return Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(Integer.toString(value));
	}

	@Override
	protected Document createDefaultModel() {
		return new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
				for (int i = 0; str != null && i < str.length(); i++) {
					char c = str.charAt(i);
					if (!Character.isDigit(c) && !(c == '-' && offset == 0 && i == 0)) {
						return;
					}
				}
				super.insertString(offset, str, a);
			}
		};
	}
}

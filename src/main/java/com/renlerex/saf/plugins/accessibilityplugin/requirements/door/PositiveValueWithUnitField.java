package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Format;
import java.text.ParseException;

/**
 * The Class PositiveValueWithUnitField. A ValueWithUnitField whose value is always non-negative;
 * negative input is replaced by its absolute value.
 */
public class PositiveValueWithUnitField extends ValueWithUnitField {

	private static final long serialVersionUID = 1L;

	public PositiveValueWithUnitField(Format format) {
		super(format);

		/*
		 * Add a key listener which responds to Enter key presses by triggering a value update from
		 * the field to the bound property.
		 */
		addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					try {
						// On a ParseException the setValue below is skipped and the typed text is
						// left as it is.
						commitEdit();
						// Writing back the absolute value turns -300 into 300 in the field.
						setValue(getDoubleValue());
					} catch (ParseException e1) {
						// ignored
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// ignored
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// ignored
			}
		});

		addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				try {
					commitEdit();
				} catch (ParseException e1) {
					// ignored
				}
				// Runs even when commitEdit failed, so unparsable text is replaced by the last
				// committed value.
				setValue(getDoubleValue());
			}

			@Override
			public void focusGained(FocusEvent e) {
				// ignored
			}
		});
	}

	@Override
	public double getDoubleValue() {
		Object d = getValue();
		// Null, or any value that is not a Number, reads as 0.0.
		return d instanceof Number ? Math.abs(((Number) d).doubleValue()) : 0.0;
	}

}

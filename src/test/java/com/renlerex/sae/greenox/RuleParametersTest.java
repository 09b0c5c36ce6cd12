/*
 * Exercises rule parameter editing through Swing components without showing them. Clicking a
 * rule's checkbox changes the parameter, fires one change event and marks the rule unchecked, and
 * cancelling restores both the value and the checkbox. A string panel shows a null value as empty
 * text after cancel. Typing into a string field reports the text it holds after the insert.
 */
package com.renlerex.sae.greenox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.ComponentsMustBeRelatedToSpace;
import com.renlerex.sae.ui.ParameterChangedEvent;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/** A rule's parameters edited in its settings panel, and the edit cancelled. */
public class RuleParametersTest
{
	@Test
	public void editedParameterIsReportedAndCancelRestoresIt()
	{
		ComponentsMustBeRelatedToSpace rule = new ComponentsMustBeRelatedToSpace();
		new ConstraintModel().add(rule);
		BooleanParameter doors = (BooleanParameter) rule.getControlParameter("checkDoors");
		// Taken before the click, so cancel is checked against the starting value, whichever it
		// is.
		boolean before = doors.getBooleanValue();
		DefaultConstraintSettingsPanel panel = (DefaultConstraintSettingsPanel) rule.getSettingsPanel();
		final List<ParameterChangedEvent> events = new ArrayList<ParameterChangedEvent>();
		panel.addConstraintParameterChangedListener(events::add);

		((JCheckBox) doors.getSettingParameterPanel().getValueComponent()).doClick();
		// One click flips the value at once, fires exactly one change event and clears the rule's
		// checked state.
		assertEquals(!before, doors.getBooleanValue());
		assertEquals(1, events.size());
		assertFalse(rule.isChecked());

		// Cancelling restores both the parameter value and the checkbox state.
		panel.cancelParameterValues();
		assertEquals(before, doors.getBooleanValue());
		assertTrue(((JCheckBox) doors.getSettingParameterPanel().getValueComponent()).isSelected() == before);
	}

	@Test
	public void cancellingATextParameterWithoutValueLeavesItsFieldEmpty()
	{
		// A parameter with no value: after cancel its field must hold empty text.
		StringParameterSettingPanel panel = new StringParameterSettingPanel(new StringParameter("label", null, null, null));
		panel.cancel();
		assertEquals("", ((JTextField) panel.getValueComponent()).getText());
	}

	@Test
	public void typingIntoATextParameterReportsTheTypedText()
	{
		StringParameter parameter = new StringParameter("label", null, null, null);
		StringParameterSettingPanel panel = new StringParameterSettingPanel(parameter);
		final List<Object> reported = new ArrayList<Object>();
		// The listener reads the parameter itself when each event fires, so reported holds what
		// the parameter held at that moment.
		panel.addConstraintParameterChangedListener(e -> reported.add(parameter.getValue()));
		JTextField field = (JTextField) panel.getValueComponent();

		// A typed key as Swing handles it: the key listeners first, then the insert of the character.
		KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
		// The key listeners run before the text changes. The last reported value must still be
		// "a", so a change event must also fire after the insert.
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyTyped(typed);
		}
		field.replaceSelection("a");
		assertEquals("a", field.getText());
		assertEquals("a", reported.get(reported.size() - 1));
	}
}

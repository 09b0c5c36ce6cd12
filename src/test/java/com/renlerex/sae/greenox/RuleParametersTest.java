package com.renlerex.sae.greenox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.ComponentsMustBeRelatedToSpace;
import com.renlerex.sae.ui.ParameterChangedEvent;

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
		boolean before = doors.getBooleanValue();
		DefaultConstraintSettingsPanel panel = (DefaultConstraintSettingsPanel) rule.getSettingsPanel();
		final List<ParameterChangedEvent> events = new ArrayList<ParameterChangedEvent>();
		panel.addConstraintParameterChangedListener(events::add);

		((JCheckBox) doors.getSettingParameterPanel().getValueComponent()).doClick();
		assertEquals(!before, doors.getBooleanValue());
		assertEquals(1, events.size());
		assertFalse(rule.isChecked());

		panel.cancelParameterValues();
		assertEquals(before, doors.getBooleanValue());
		assertTrue(((JCheckBox) doors.getSettingParameterPanel().getValueComponent()).isSelected() == before);
	}

	@Test
	public void cancellingATextParameterWithoutValueLeavesItsFieldEmpty()
	{
		StringParameterSettingPanel panel = new StringParameterSettingPanel(new StringParameter("label", null, null, null));
		panel.cancel();
		assertEquals("", ((JTextField) panel.getValueComponent()).getText());
	}
}

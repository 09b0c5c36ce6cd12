package com.renlerex.constraints.construction.generalinterferencerule;

import static org.junit.Assert.assertEquals;

import com.renlerex.constraints.construction.GeneralInterferenceConstraint;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A copied interference rule keeps which special cases are allowed. */
public class SpecialCaseTest
{
	private static List<Boolean> getSelectedCases(GeneralInterferenceConstraint rule)
	{
		List<Boolean> selected = new ArrayList<Boolean>();
		for (ConstraintParameter parameter : rule.getControlParameters()) {
			if (parameter instanceof BooleanParameter) {
				selected.add(((BooleanParameter) parameter).getBooleanValue());
			}
		}
		return selected;
	}

	@Test
	public void aCopiedRuleKeepsTheSelectedSpecialCases()
	{
		GeneralInterferenceConstraint rule = new GeneralInterferenceConstraint();
		ConstraintParameter[] parameters = rule.getControlParameters();
		for (int i = 1; i < parameters.length; i++) {
			if (parameters[i].getNameID().equals("filterParamComp1_1")) {
				parameters[i - 1].setValue(Boolean.TRUE);
			}
		}
		List<Boolean> selected = getSelectedCases(rule);
		assertEquals(4, selected.size());
		assertEquals(Boolean.TRUE, selected.get(1));
		assertEquals(selected, getSelectedCases((GeneralInterferenceConstraint) rule.clone()));
	}
}

/*
 * Counts spaces by identification and area against a table of required numbers, in two modes: each
 * space must meet the area, or the matching spaces together must meet it. The four spaces are
 * fields, so each test gets fresh ones, and check builds and configures a new rule, runs it and
 * returns the sorted problem keys.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Spaces are counted by identification and area against the required numbers. */
public class NumberOfSpacesWithRequiredTypeAndSizeConstraintDisplayTest
{
	private final SModel model = new SModel("Spaces");
	/**
	 * Needs the model field above it, because field initializers run in textual order.
	 */
	private final SSpace bedroom = space("Bedroom", 12.5);
	private final SSpace bigBedroom = space("Bedroom", 20);
	private final SSpace kitchen = space("Kitchen", 10);
	private final SSpace sauna = space("Sauna", 5);

	private SSpace space(String name, double area)
	{
		SSpace space = new SSpace();
		model.add(space);
		space.name.setValue(name);
		space.area.setValue(area, true);
		return space;
	}

	private Set<String> check(boolean individual)
	{
		NumberOfSpacesWithRequiredTypeAndSizeConstraint rule = new NumberOfSpacesWithRequiredTypeAndSizeConstraint();
		new ConstraintModel().add(rule);
		rule.cpIndividualSpaceArea.setValue(individual);
		// The two Bed* rows are identical, and each asks for one bedroom.
		rule.cpReqAmounts.getTableModel().addRow(new Object[] { "", "", "Bed*", "", 1, 12.0, 0.1 });
		rule.cpReqAmounts.getTableModel().addRow(new Object[] { "", "", "Bed*", "", 1, 12.0, 0.1 });
		rule.cpReqAmounts.getTableModel().addRow(new Object[] { "", "", "Kitchen", "", 1, 10.0, 0.0 });
		// This row requires zero saunas, so the one sauna gives tooMany in both modes.
		rule.cpReqAmounts.getTableModel().addRow(new Object[] { "", "", "Sauna", "", 0, 0.0, 0.0 });
		rule.preCheck();
		for (SSpace space : new SSpace[] { bedroom, bigBedroom, kitchen, sauna }) {
			if (rule.accept(space)) {
				rule.check(space);
			}
		}
		rule.postCheck();
		Set<String> keys = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			keys.add(problem.getKey().toString());
		}
		return keys;
	}

	@Test
	public void eachSpaceMustHaveTheTargetArea()
	{
		Set<String> expected = new TreeSet<String>();
		// In individual mode the 20 bedroom is reported as wrongSize while the 12.5 bedroom is
		// not, and one Bed* row is then left short.
		expected.add("wrongSize;" + bigBedroom.getId());
		expected.add("tooFew;;1");
		expected.add("tooMany;;3");
		assertEquals(expected, check(true));
	}

	@Test
	public void theSpacesTogetherMustHaveTheTargetArea()
	{
		Set<String> expected = new TreeSet<String>();
		// In total mode no space is reported by itself; the Bed* requirement is reported instead
		// as a wrong total area.
		expected.add("wrongTotalArea;;1");
		expected.add("tooMany;;3");
		assertEquals(expected, check(false));
	}
}

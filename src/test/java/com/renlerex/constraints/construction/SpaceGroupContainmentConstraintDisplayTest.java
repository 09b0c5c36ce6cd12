/*
 * Checks that each space whose name matches Apartment* contains the required spaces and no others.
 * Spaces are grouped with Groups relations, and the one table row holds a SpaceGroupRequirement:
 * two spaces matching Bedroom* and one Kitchen. The test compares the sorted keys.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/** A space group must contain the required numbers of spaces, and no spaces that nothing requires. */
public class SpaceGroupContainmentConstraintDisplayTest
{
	private final SModel model = new SModel("Groups");

	private SSpace space(String name, SSpace group)
	{
		SSpace space = new SSpace();
		model.add(space);
		space.name.setValue(name);
		if (group != null) {
			// The group space relates to each member with Groups; a null group leaves the space
			// ungrouped.
			group.relate(Groups.class, space);
		}
		return space;
	}

	@Test
	public void groupsMustContainTheRequiredSpaces()
	{
		SSpace complete = space("Apartment 1", null);
		space("Bedroom 1", complete);
		space("Bedroom 2", complete);
		space("Kitchen", complete);
		SSpace lacking = space("Apartment 2", null);
		space("Bedroom", lacking);
		SSpace sauna = space("Sauna", lacking);
		// Office does not match Apartment*, so its kitchen is never weighed against the
		// requirement.
		SSpace office = space("Office", null);
		space("Kitchen", office);

		SpaceGroupContainmentConstraint rule = new SpaceGroupContainmentConstraint();
		new ConstraintModel().add(rule);
		Vector<Object> requirements = new Vector<Object>();
		// Each inner row gives a name pattern in its second column and a count in its fourth.
		requirements.add(new Vector<Object>(Arrays.asList("", "Bedroom*", "", 2)));
		requirements.add(new Vector<Object>(Arrays.asList("", "Kitchen", "", 1)));
		rule.getTableParameter().getTableModel().addRow(new Object[] { "*", "Apartment*", "", new SpaceGroupRequirement(requirements) });
		rule.preCheck();
		for (SSpace space : model.findAll(SSpace.class)) {
			if (rule.accept(space)) {
				rule.check(space);
			}
		}
		rule.postCheck();

		Set<String> keys = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			keys.add(problem.getKey().toString());
		}
		Set<String> expected = new TreeSet<String>();
		// The lacking group has one bedroom of two and no kitchen, so both rows are reported. The
		// complete group meets both rows and raises nothing.
		expected.add("missingSpaces;Bedroom*(2);" + lacking.getId());
		expected.add("missingSpaces;Kitchen(1);" + lacking.getId());
		// The sauna matches no requirement row, so it is reported as unexpected, its id paired
		// with its group's.
		expected.add("unexpectedSpaces;" + lacking.getId() + ":" + sauna.getId());
		assertEquals(expected, keys);
	}
}

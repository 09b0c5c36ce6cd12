/*
 * Checks two things. First, cloning a GeneralInterferenceConstraint keeps the values of its
 * boolean control parameters in the same order. Second, SpecialCaseGeometryMatcher.mergeAreas
 * joins two rectangles separated by a gap smaller than the tolerance into one area, while the
 * neighbour passed in keeps its bounds.
 */
package com.renlerex.constraints.construction.generalinterferencerule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.GeneralInterferenceConstraint;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A copied interference rule keeps which special cases are allowed, and near areas merge. */
public class SpecialCaseTest
{
	/**
	 * Values are gathered in parameter order, so the comparison after cloning is positional.
	 */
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
		// The loop starts at 1 so that i - 1 is always valid. It sets the parameter just before
		// each "filterParamComp1_1" to TRUE, and the test expects that parameter to be the second
		// of the four booleans.
		for (int i = 1; i < parameters.length; i++) {
			if (parameters[i].getNameID().equals("filterParamComp1_1")) {
				parameters[i - 1].setValue(Boolean.TRUE);
			}
		}
		List<Boolean> selected = getSelectedCases(rule);
		assertEquals(4, selected.size());
		assertEquals(Boolean.TRUE, selected.get(1));
		// The clone must give the same list, position by position.
		assertEquals(selected, getSelectedCases((GeneralInterferenceConstraint) rule.clone()));
	}

	@Test
	public void mergedAreasKeepTheirOuterBoundsAndLeaveTheListedAreas()
	{
		// matches is overridden to return false, and both constructor arguments are null, because
		// only mergeAreas is exercised.
		SpecialCaseGeometryMatcher matcher = new SpecialCaseGeometryMatcher(null, null) {
			@Override
			public boolean matches()
			{
				return false;
			}
		};
		// The neighbour spans x 1103..1200 and the source spans x 1000..1100, so the gap is 3,
		// which is below the tolerance of 5 passed to mergeAreas.
		Area neighbour = new Area(new Rectangle(1103, 1000, 97, 100));
		ArrayList<Area> neighbours = new ArrayList<Area>();
		neighbours.add(neighbour);
		Area merged = matcher.mergeAreas(new Area(new Rectangle(1000, 1000, 100, 100)), neighbours, 5.0);
		// The merged area must be one piece covering 1000..1200 by 1000..1100.
		assertTrue(merged.isSingular());
		assertRectangle(1000, 1000, 1200, 1100, merged.getBounds2D());
		// The neighbour Area object itself must keep its original bounds after the merge.
		assertRectangle(1103, 1000, 1200, 1100, neighbour.getBounds2D());
	}

	/**
	 * Compares each bound within 0.01.
	 */
	private static void assertRectangle(double minX, double minY, double maxX, double maxY, Rectangle2D bounds)
	{
		assertEquals(minX, bounds.getMinX(), 0.01);
		assertEquals(minY, bounds.getMinY(), 0.01);
		assertEquals(maxX, bounds.getMaxX(), 0.01);
		assertEquals(maxY, bounds.getMaxY(), 0.01);
	}
}

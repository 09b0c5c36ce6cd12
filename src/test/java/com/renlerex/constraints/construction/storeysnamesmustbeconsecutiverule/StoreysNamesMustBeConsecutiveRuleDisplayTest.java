/*
 * Builds a building with six storeys placed 3000 apart in elevation and named out of sequence,
 * then runs StoreysNamesMustBeConsecutiveRule on the building through a RuleSerializedState. Each
 * problem key is a code followed by the id of the storey it concerns. The full set of keys is
 * compared with one expected problem per faulty storey.
 */
package com.renlerex.constraints.construction.storeysnamesmustbeconsecutiverule;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleSerializedState;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Storey names must count 1, 2, 3... from the lowest storey up. */
public class StoreysNamesMustBeConsecutiveRuleDisplayTest
{
	/**
	 * The elevation is stored as the z of the storey's coordinate system. The SContains relation
	 * links the storey to the building passed to check.
	 */
	private static SBuildingStorey storey(SModel model, SBuilding building, double elevation, String name)
	{
		SBuildingStorey storey = new SBuildingStorey();
		model.add(storey);
		TransformationMatrix placement = new TransformationMatrix();
		placement.setLocation(0, 0, elevation);
		storey.setCoordinateSystem(placement);
		storey.name.setValue(name);
		building.relate(SContains.class, storey);
		return storey;
	}

	@Test
	public void storeysOutOfSequenceAreReportedInElevationOrder()
	{
		SModel model = new SModel("Storeys");
		SBuilding building = new SBuilding();
		model.add(building);
		// In elevation order: the lowest storey is named "2" rather than 1. The "3" above it
		// follows correctly. The second "3" is out of order. "X" is not numeric, the empty name is
		// undefined, and "5" after the last "3" skips 4.
		SBuildingStorey second = storey(model, building, 0, "2");
		storey(model, building, 3000, "3");
		SBuildingStorey again = storey(model, building, 6000, "3");
		SBuildingStorey letter = storey(model, building, 9000, "X");
		SBuildingStorey unnamed = storey(model, building, 12000, "");
		SBuildingStorey skipped = storey(model, building, 15000, "5");

		// The rule goes into a ConstraintModel before the preCheck, check and postCheck sequence.
		// Only the building is checked, so the storeys must be reached through it.
		RuleSerializedState rule = new RuleSerializedState(new StoreysNamesMustBeConsecutiveRule());
		new ConstraintModel().add(rule);
		rule.preCheck();
		rule.check(building);
		rule.postCheck();

		// A sorted set ignores the order in which problems are reported.
		Set<String> keys = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			keys.add(problem.getKey().toString());
		}
		Set<String> expected = new TreeSet<String>();
		expected.add("FIRSTFLOORSHOULDBEONE" + second.getId());
		expected.add("STOREYSINWRONGORDER" + again.getId());
		expected.add("NONNUMERIC" + letter.getId());
		expected.add("UNDEFINED" + unnamed.getId());
		expected.add("STOREYNUMBERSNOTCONSECUTIVE" + skipped.getId());
		assertEquals(expected, keys);
	}
}

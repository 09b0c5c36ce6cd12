/*
 * Builds one building with three storeys in a hand-made model: one storey holds a wall and a door,
 * one holds only a wall, and one is empty. Each test then runs the instance rule over the storeys,
 * once requiring every row and once requiring at least one row, and compares the sorted problem
 * keys. The fields set up the model and the storeys, and check adds the components and configures
 * the rule, so each test builds its own fresh rule.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Each storey must contain the components of every row, or of at least one row. */
public class BuildingMustHaveInstancesOfClassConstraintDisplayTest
{
	/**
	 * Field initializers run in textual order, so the model must be declared before the fields
	 * below, whose add calls use it.
	 */
	private final SModel model = new SModel("Storeys");
	private final SBuilding building = add(new SBuilding(), null);
	private final SBuildingStorey both = add(new SBuildingStorey(), building);
	private final SBuildingStorey wallOnly = add(new SBuildingStorey(), building);
	private final SBuildingStorey empty = add(new SBuildingStorey(), building);

	/**
	 * Adds the entity to the model and, when a container is given, relates the container to it
	 * with SContains. The building passes null because nothing contains it.
	 */
	private <T extends SEntity> T add(T entity, SEntity container)
	{
		model.add(entity);
		if (container != null) {
			container.relate(SContains.class, entity);
		}
		return entity;
	}

	/**
	 * Runs the rule in the order the constraint framework expects: preCheck, then check for each
	 * storey the rule accepts, then postCheck.
	 */
	private Set<String> check(boolean allRows)
	{
		// The components are added here rather than in the fields, so each test adds them only
		// once on its own fresh instance.
		add(new SWall(), both);
		add(new SDoor(), both);
		add(new SWall(), wallOnly);
		BuildingMustHaveInstancesOfClassConstraint rule = new BuildingMustHaveInstancesOfClassConstraint();
		new ConstraintModel().add(rule);
		rule.cpRequiredInScope.setSelectedItem(BuildingMustHaveInstancesOfClassConstraint.Scope.BUILDING_STOREY);
		rule.cpRequiredClasses.getTableModel().addRow(new Object[] { SWall.class, "*" });
		rule.cpRequiredClasses.getTableModel().addRow(new Object[] { SDoor.class, "" });
		rule.cpAllRowsMustMatch.setValue(allRows);
		rule.preCheck();
		for (SBuildingStorey storey : new SBuildingStorey[] { both, wallOnly, empty }) {
			if (rule.accept(storey)) {
				rule.check(storey);
			}
		}
		rule.postCheck();
		// A TreeSet makes the comparison independent of the order in which problems are reported,
		// and it merges any duplicate keys.
		Set<String> keys = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			keys.add(problem.getKey().toString());
		}
		return keys;
	}

	@Test
	public void everyRowMustBeMetInEachStorey()
	{
		String wall = SEntity.getLocalizedClassName(SWall.class);
		String door = SEntity.getLocalizedClassName(SDoor.class);
		Set<String> expected = new TreeSet<String>();
		// With every row required, wallOnly lacks only the door, empty lacks both classes, and
		// both lacks nothing, which gives three keys.
		expected.add("missingInstances;" + wallOnly.getId() + ";" + door);
		expected.add("missingInstances;" + empty.getId() + ";" + wall);
		expected.add("missingInstances;" + empty.getId() + ";" + door);
		assertEquals(expected, check(true));
	}

	@Test
	public void atLeastOneRowMustBeMetInEachStorey()
	{
		String rows = SEntity.getLocalizedClassName(SWall.class) + ", " + SEntity.getLocalizedClassName(SDoor.class);
		Set<String> expected = new TreeSet<String>();
		// With one row enough, only the empty storey fails, and its single key lists the localized
		// names of both rows, joined by ", ".
		expected.add("noneOfInstances;" + empty.getId() + ";" + rows);
		assertEquals(expected, check(false));
	}
}

/*
 * Checks that doors, windows and openings relate to spaces, and that storeys have external walls,
 * on a building made by hand. Helpers add entities under SContains and link openings to walls and
 * fillings to openings. The rule is given the local model and its own resource bundle, runs over
 * every SElement through its entity filter, and gives a sorted map of key to severity and involved
 * entities.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Space rules on spaces built by hand. SpaceValidationCheck, ShelfRunningMetreRule and the side check
 * of ComponentsMustBeRelatedToSpace measure in the 3D scene (Java3dPlugin reads Session when made);
 * SpaceAreaConstraint, DistancesBetweenSpacesConstraint, NumberOfComponentsInSpace and
 * ShelfRunningMetreRule read their space classification parameter for every space, which makes
 * ClassificationPlugin, whose actions read Session.
 */
public class SpaceRulesDisplayTest
{
	private final SModel model = new SModel("Spaces");

	/**
	 * Adds the entity to the model and, when a container is given, relates the container to it
	 * with SContains.
	 */
	private <T extends Entity> T add(Entity container, T entity)
	{
		model.add(entity);
		if (container != null) {
			container.relate(SContains.class, entity);
		}
		return entity;
	}

	/**
	 * A null storey leaves the space uncontained, as with the Flat group below.
	 */
	private SSpace space(Entity storey, String name)
	{
		SSpace space = add(storey, new SSpace());
		space.name.setValue(name);
		return space;
	}

	/**
	 * Builds the entity filter before it is read and wraps the checks in preCheck and postCheck. A
	 * later problem with the same key would replace an earlier one in the map.
	 */
	private Map<String, String> run(Constraint rule, Class<? extends Entity> checked)
	{
		new ConstraintModel().add(rule);
		rule.initEntityFilter();
		rule.preCheck();
		for (Entity entity : model.findAll(checked)) {
			if (rule.getEntityFilter().accept(entity)) {
				rule.check(entity);
			}
		}
		rule.postCheck();
		Map<String, String> issues = new TreeMap<String, String>();
		for (Problem problem : rule.getProblems()) {
			issues.put(problem.getKey().toString(), problem.getSeverity().getName() + " "
				+ ConstraintUtils.collectionToString(problem.getAllInvolvedEntities(), true));
		}
		return issues;
	}

	@Test
	public void doorsWindowsAndOpeningsRelatedToSpacesAndStoreysWithExternalWalls()
	{
		final SBuilding building = add(null, new SBuilding());
		SBuildingStorey lower = add(building, new SBuildingStorey());
		SBuildingStorey upper = add(building, new SBuildingStorey());
		SWall external = add(lower, new SWall());
		// The lower storey gets the only external wall, so only the upper storey lacks one.
		external.isExternal.setValue(true, true);
		SWall internal = add(upper, new SWall());
		SDoor door = fill(opening(external), new SDoor());
		SWindow window = fill(opening(external), new SWindow());
		SOpening empty = opening(internal);
		SSpace group = space(null, "Flat");
		// Room is in the lower storey and grouped under Flat.
		group.relate(Groups.class, space(lower, "Room"));
		// The window is tied only to the group space, so it is reported as related to a space
		// group, with both window and group involved.
		group.relate(SContainsReferenced.class, window);

		ComponentsMustBeRelatedToSpace rule = new ComponentsMustBeRelatedToSpace()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Model getTargetModel()
			{
				return model;
			}

			@Override
			public ResourceBundle getResourceBundle()
			{
				return getResourceBundle(ComponentsMustBeRelatedToSpace.class);
			}
		};
		// Turns on all four boolean settings, so doors, windows and openings are checked through
		// relations only.
		for (String check : new String[] { "checkDoors", "checkWindows", "checkOpenings", "cpUseOnlyRelations" }) {
			rule.getControlParameter(check).setValue(Boolean.TRUE);
		}

		Map<String, String> expected = new TreeMap<String, String>();
		// The door fills an opening in the external wall, but no space relates to it.
		expected.put("issueNoSpace" + door, "NORMAL " + door.getDisplayName());
		expected.put("issueRelatedToSpaceGroup" + window, "NORMAL " + ConstraintUtils.collectionToString(Arrays.asList(window, group), true));
		// The opening in the internal wall has no filling and no space.
		expected.put("issueNoSpace" + empty, "NORMAL " + empty.getDisplayName());
		expected.put("No_Ext_Walls" + upper, "NORMAL " + upper.getDisplayName());
		assertEquals(expected, run(rule, SElement.class));
	}

	/**
	 * The opening is not contained in anything; it reaches its wall only through SVoids.
	 */
	private SOpening opening(SWall wall)
	{
		SOpening opening = add(null, new SOpening());
		opening.relate(SVoids.class, wall);
		return opening;
	}

	/**
	 * The filling is added without a container and reaches its opening only through SFills.
	 */
	private <T extends Entity> T fill(SOpening opening, T filling)
	{
		add(null, filling).relate(SFills.class, opening);
		return filling;
	}
}

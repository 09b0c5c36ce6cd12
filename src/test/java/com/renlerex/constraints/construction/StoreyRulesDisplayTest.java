/*
 * Runs two storey rules on storeys built by hand: one for window ratios, storey heights and
 * storeys without components, and one for fire compartment areas. The helpers make storeys that
 * are not contained in the building, and external walls with one window each in an opening. Each
 * rule is given the local model and its own resource bundle and runs over every SBuildingStorey
 * through its entity filter, giving a sorted map of key to severity and involved entities.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Storey rules on storeys built by hand. SpaceAreasOnEachBuildingStoreyConstraint and
 * SpaceCountsOnEachBuildingStoreyConstraint are final and read their storeys in preCheck through
 * Constraint.getTargetModel (the model-handling plug-in, whose static initializer reads Session);
 * FloorDistanceRule searches slabs in the 3D scene: none of them runs here.
 */
public class StoreyRulesDisplayTest
{
	private final SModel model = new SModel("Storeys");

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

	private SBuildingStorey storey(String name, double height)
	{
		// Storeys are added without a container, so the building does not contain them.
		SBuildingStorey storey = add(null, new SBuildingStorey());
		storey.name.setValue(name);
		storey.height.setValue(height, true);
		return storey;
	}

	/** An external wall of the given area with one window of the given area in an opening. */
	private void externalWall(SBuildingStorey storey, double area, double windowArea)
	{
		SWall wall = add(storey, new SWall());
		wall.isExternal.setValue(true, true);
		wall.grossArea.setValue(area, true);
		// The bottom area is set to zero along with the gross area.
		wall.bottomArea.setValue(0.0, true);
		SOpening opening = add(null, new SOpening());
		opening.relate(SVoids.class, wall);
		SWindow window = add(null, new SWindow());
		window.area.setValue(windowArea, true);
		window.relate(SFills.class, opening);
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
	public void windowRatiosStoreyHeightsAndEmptyStoreys()
	{
		model.setDomain(BuildingIndustryDomains.ARCHITECTURE);
		SBuilding building = add(null, new SBuilding());
		SBuildingStorey lower = storey("L1", 3000);
		// Only L1 and L2 get a gross-area compartment and a wall; R is left with no components.
		add(lower, new SGrossAreaCompartment());
		// 20 of 100 on L1 is 0.2, under the storey limit of 0.3, so L1 gives no window problem.
		externalWall(lower, 100, 20);
		SBuildingStorey upper = storey("L2", 3000);
		add(upper, new SGrossAreaCompartment());
		externalWall(upper, 100, 40);
		SBuildingStorey roof = storey("R", 5000);

		BuildingStoreyConstraint rule = new BuildingStoreyConstraint()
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
				return getResourceBundle(BuildingStoreyConstraint.class);
			}
		};
		rule.cpCheckWindowArea.setValue(Boolean.TRUE);
		rule.cpWindowAreaRatioStorey.setValue(0.3);
		rule.cpWindowAreaRatio.setValue(0.25);
		rule.cpCheckStoreyHeights.setValue(Boolean.TRUE);
		rule.cpStoreyHeightMustBeConsistent.setValue(Boolean.TRUE);
		rule.cpMinimumFloorHeight.setValue(2500.0);
		rule.cpMaximumFloorHeight.setValue(4000.0);

		String l2 = upper.getDisplayName(), r = roof.getDisplayName();
		String height = "HeightsOfBuildingStoriesDiffer";
		// Heights are formatted with the unit plugin's current length format so the expected keys
		// match the rule's text.
		String normal = UnitSettingPlugin.getInstance().getLengthFormat().format(3000.0);
		String high = UnitSettingPlugin.getInstance().getLengthFormat().format(5000.0);
		Map<String, String> expected = new TreeMap<String, String>();
		// 40 of 100 on L2 is over 0.3; 60 of 200 over the whole building is over 0.25
		expected.put("TOO_BIG_WINDOW_AREAT" + upper, "NORMAL " + l2);
		expected.put("TOO_BIG_WINDOW_AREA", "NORMAL " + building.getDisplayName());
		// R has no components, hence no external walls, and each fact gives its own problem.
		expected.put(roof + "BuildingStoriesWithoutComponents", "NORMAL " + r);
		expected.put(roof + "StoreyWithoutExternalWalls", "NORMAL " + r);
		// 5000 is over the 4000 maximum; 3000 lies between the limits.
		expected.put("tooHighStorey" + roof.getId(), "NORMAL " + r);
		// Storeys are grouped by height: L1 and L2 share the 3000 key, and R stands alone under
		// 5000.
		expected.put(height + normal, "NORMAL " + ConstraintUtils.collectionToString(Arrays.asList(lower, upper), true));
		expected.put(height + high, "NORMAL " + r);
		assertEquals(expected, run(rule, SBuildingStorey.class));
	}

	@Test
	public void fireCompartmentsMustKeepTheAreaOfTheirUseAndFireClass()
	{
		final SBuilding building = add(null, new SBuilding());
		building.fireRating.setValue("P1");
		SBuildingStorey storey = storey("L1", 3000);
		add(storey, new SWall());
		fireCompartment(storey, "Office", 1000, false);
		// The lower-case use is still matched to the Office row, and the key carries it as given.
		SFireCompartment large = fireCompartment(storey, "office", 1300, false);
		// Read against the row's 1200.0 and 2400.0, this sprinklered 2000 raises nothing, while
		// the unsprinklered 1300 is expected as too large and the 1000 passes.
		fireCompartment(storey, "Office", 2000, true);
		// A use of a single space is expected to count as no usage type.
		SFireCompartment untyped = fireCompartment(storey, " ", 100, false);
		SFireCompartment lab = fireCompartment(storey, "Lab", 100, false);
		// L2 has a wall but no compartment, so it is reported. L3 has nothing at all and is not.
		SBuildingStorey bare = storey("L2", 3000);
		add(bare, new SWall());
		storey("L3", 3000);

		FireCompartmentAreaConstraint rule = new FireCompartmentAreaConstraint()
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
				return getResourceBundle(FireCompartmentAreaConstraint.class);
			}

			/** The building of the checked model, as the open model gives it in the program. */
			@Override
			public String getBuildingFireRating()
			{
				// Returns the fire rating of the building made in this test, P1.
				return building.fireRating.getStringValue();
			}
		};
		// With the building rated P1, only the first row applies, and no P1 row exists for Lab.
		rule.cpFireCompartmentAreas.getTableModel().addRow(new Object[] { "P1", "Office", 1200.0, 2400.0 });
		rule.cpFireCompartmentAreas.getTableModel().addRow(new Object[] { "P2", "Lab", 1200.0, 2400.0 });

		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("TOOLARGEFIRECOMPARTMENT_office"
			+ UnitSettingPlugin.getInstance().getAreaFormat().format(1300.0), "MAJOR " + large.getDisplayName());
		expected.put("NOUSAGETYPE", "NORMAL " + untyped.getDisplayName());
		expected.put("NOLIMITAREAP1Lab", "NORMAL " + lab.getDisplayName());
		expected.put("NOT_FIRE_COMPARTMENT" + bare, "NORMAL " + bare.getDisplayName());
		assertEquals(expected, run(rule, SBuildingStorey.class));
	}

	/**
	 * Adds the compartment under the storey, with its use class, area and sprinklered flag.
	 */
	private SFireCompartment fireCompartment(SBuildingStorey storey, String use, double area, boolean sprinklered)
	{
		SFireCompartment compartment = add(storey, new SFireCompartment());
		compartment.useClass.setValue(use);
		compartment.area.setValue(area, true);
		compartment.sprinklered.setValue(sprinklered);
		return compartment;
	}
}

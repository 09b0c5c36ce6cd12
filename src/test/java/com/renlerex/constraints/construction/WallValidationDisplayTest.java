/*
 * Builds a model of six walls, each given its own type code, a geometry and area values, and runs
 * the WallValidation rule over them. The rule runs once with the extrusion direction set to
 * "ZAxis" and once with it set to "positiveZAxis". Each run collects the keys of the problems the
 * rule reports. The set of keys from each run is compared with the walls expected to fail.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Walls must have an allowed geometry extruded along the chosen z direction, must not be empty,
 * and their net and opening areas must add up to the gross area.
 */
public class WallValidationDisplayTest
{
	/**
	 * Must stay declared above holes and empty: field initializers run in textual order, and
	 * wall() adds to this model, so a later declaration would leave it null when those fields are
	 * built.
	 */
	private final SModel model = new SModel("Walls");

	/**
	 * Each wall gets a fresh SType whose code is the given name, and that code appears in the
	 * problem keys, as in "EmptyWallEmpty". Door, window and opening areas are all zero, so a wall
	 * is consistent only when its net area equals its gross area.
	 */
	private SWall wall(String type, GEntity geometry, double area, double grossArea)
	{
		SWall wall = new SWall();
		model.add(wall);
		SType wallType = new SType();
		model.add(wallType);
		wallType.code.setValue(type);
		wall.type.setValue(wallType);
		wall.setGeometry(geometry);
		wall.area.setValue(area, true);
		wall.grossArea.setValue(grossArea, true);
		wall.areaOfDoors.setValue(0.0, true);
		wall.areaOfWindows.setValue(0.0, true);
		wall.areaOfOpenings.setValue(0.0, true);
		return wall;
	}

	/**
	 * Holes has net 10 against gross 12 with no openings, so 10 + 0 ≠ 12 is reported as
	 * inconsistent. Empty has net 0, so it is reported both as empty and as 0 ≠ 10. Both are kept
	 * in fields because their display names are part of the expected keys.
	 */
	private final SWall holes = wall("Holes", extrusion(0, 3000), 10, 12);
	private final SWall empty = wall("Empty", extrusion(0, 3000), 0, 10);

	{
		// These four walls have consistent areas (10 = 10) and differ only in geometry: a route up
		// along z, down along z, lying along x, and a boundary representation that is not an
		// extrusion.
		wall("Up", extrusion(0, 3000), 10, 10);
		wall("Down", extrusion(0, -3000), 10, 10);
		wall("Lying", extrusion(3000, 0), 10, 10);
		wall("Brep", new BoundaryRepresentation(), 10, 10);
	}

	/**
	 * A two-point route from the origin, so (dx, 0, dz) alone sets the extrusion direction.
	 */
	private static Extrusion extrusion(double dx, double dz)
	{
		Extrusion extrusion = new Extrusion();
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(dx, 0, dz) });
		return extrusion;
	}

	private Set<String> check(String direction)
	{
		WallValidation rule = new WallValidation();
		// The rule is added to a ConstraintModel before its control parameters are read and
		// changed.
		new ConstraintModel().add(rule);
		((EnumerationParameter) rule.getControlParameter("extrusionDirection")).setSelectedItem(direction);
		((BooleanParameter) rule.getControlParameter("rpCheckWallArea")).setValue(true);
		((TableParameter) rule.getControlParameter("cpDimensioningRequirements")).getTableModel().removeRow(0);
		// The calls go preCheck, then check for every SWall in the model, then postCheck.
		rule.preCheck();
		for (SWall wall : model.findAll(SWall.class)) {
			rule.check(wall);
		}
		rule.postCheck();
		// A sorted set makes the comparison independent of the order in which problems are
		// reported.
		Set<String> keys = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			keys.add(problem.getKey().toString());
		}
		return keys;
	}

	@Test
	public void wallsAlongNegativeZAreReportedOnlyWhenPositiveZIsRequired()
	{
		Set<String> expected = new TreeSet<String>();
		expected.add("WrongExtrusionDirectionLying");
		expected.add("UnknownGeometryType" + BoundaryRepresentation.class + "Brep");
		expected.add("EmptyWallEmpty");
		expected.add("Empty InconsistentWallArea." + empty.getDisplayName());
		expected.add("Holes InconsistentWallArea." + holes.getDisplayName());
		// With "ZAxis", Up and Down both pass, while Lying is reported as a wrong direction and
		// the boundary representation is reported with its class in the key.
		assertEquals(expected, check("ZAxis"));
		// With "positiveZAxis", the only change is that the wall extruded along -z is also
		// reported.
		expected.add("WrongExtrusionDirectionDown");
		assertEquals(expected, check("positiveZAxis"));
	}
}

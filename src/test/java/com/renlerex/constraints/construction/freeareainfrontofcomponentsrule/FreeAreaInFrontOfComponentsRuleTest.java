/*
 * Builds a single extruded component and asks ComponentFrontAndBackRectangleRequirement for its
 * required free areas under each FreeAreaType. The rule is set to a depth of 600 and a width
 * tolerance of 100. Each resulting Area is reduced to its rounded bounding box as a string. The
 * sets of boxes are then compared.
 */
package com.renlerex.constraints.construction.freeareainfrontofcomponentsrule;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The free areas of a 400 x 1000 component facing +y, 600 deep and as wide as the side less the
 * 100 width tolerance at both ends: beside both longer sides, before both shorter ones, or before
 * the side the component faces.
 */
public class FreeAreaInFrontOfComponentsRuleTest
{
	/**
	 * getDeclaredConstructor with setAccessible reaches the ArbitraryProfile constructor even if
	 * it is not public. The outline spans x -200..200 (400 wide) and y -500..500 (1000 long),
	 * extruded 900 along z.
	 */
	private static SObject component() throws Exception
	{
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		Point[] outline = { new Point(-200, -500, 0), new Point(200, -500, 0), new Point(200, 500, 0), new Point(-200, 500, 0) };
		Extrusion extrusion = new Extrusion();
		// The profile is named "C", and null is passed for the matrix and the last array.
		extrusion.profile.setValue(constructor.newInstance("C", null, outline, null));
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(0, 0, 900) });
		SObject component = new SObject();
		new SModel("Furniture").add(component);
		component.setGeometry(extrusion);
		return component;
	}

	/**
	 * Each area becomes "minX..maxX x minY..maxY" after rounding, so tiny floating-point errors in
	 * the bounds cannot break string equality.
	 */
	private static Set<String> areas(SObject component, FreeAreaType type)
	{
		FreeAreaInFrontOfComponentsRule rule = new FreeAreaInFrontOfComponentsRule();
		rule.rpFreeAreaDepth.setValue(600.0);
		rule.rpFreeAreaWidthTolerance.setValue(100.0);
		rule.rpFreeAreaType.setSelectedItem(type);
		Set<String> bounds = new TreeSet<String>();
		for (Area area : new ComponentFrontAndBackRectangleRequirement(rule).getRequirementAreas(component)) {
			Rectangle2D box = area.getBounds2D();
			bounds.add(Math.round(box.getMinX()) + ".." + Math.round(box.getMaxX()) + " x " + Math.round(box.getMinY()) + ".." + Math.round(box.getMaxY()));
		}
		return bounds;
	}

	@Test
	public void freeAreasLieBeforeTheSidesTheTypeNames() throws Exception
	{
		SObject component = component();
		// MAX_ON_BOTH: the long sides lie at x = ±200, so the areas are 600 deep (-800..-200 and
		// 200..800), and the 1000 length less 100 at each end leaves y -400..400.
		assertEquals(new TreeSet<String>(Arrays.asList("-800..-200 x -400..400", "200..800 x -400..400")),
			areas(component, FreeAreaType.MAX_ON_BOTH));
		// MIN_ON_BOTH: the short sides lie at y = ±500, giving -1100..-500 and 500..1100, and the
		// 400 width less 200 leaves x -100..100.
		assertEquals(new TreeSet<String>(Arrays.asList("-100..100 x -1100..-500", "-100..100 x 500..1100")),
			areas(component, FreeAreaType.MIN_ON_BOTH));
		// FIXED_IN_FRONT keeps only the area before the +y side.
		assertEquals(new TreeSet<String>(Arrays.asList("-100..100 x 500..1100")),
			areas(component, FreeAreaType.FIXED_IN_FRONT));
	}
}

/*
 * Builds a small SModel of columns, beams and a wall with chosen geometry and configures
 * AllowedProfilesRule with a tolerance and a two-row rectangle table. It then runs the rule
 * through the entity filter, preCheck, check and postCheck and compares the reported problems with
 * an expected set. Profiles come from private constructors opened by reflection, and each element
 * is added to the model before its geometry is set.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ParametricProfileTypes;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Columns and beams must be extrusions of a parametric profile whose values lie, within the
 * tolerance, in one row of the table of its type. Profiles are made directly: the profile factory
 * maps them through the 3D plugin's cache.
 */
public class AllowedProfilesRuleDisplayTest
{
	private final SModel model = new SModel("Profiles");

	/**
	 * Sweeps the profile along a two-point route 3000 units up the z axis.
	 */
	private static Extrusion extrusion(Profile profile)
	{
		Extrusion extrusion = new Extrusion();
		extrusion.profile.setValue(profile);
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(0, 0, 3000) });
		return extrusion;
	}

	/**
	 * Opens ParametricProfile's private constructor to make a rectangle with the two given
	 * dimensions and no transformation.
	 */
	private static Profile rectangle(double x, double y) throws Exception
	{
		Constructor<ParametricProfile> constructor = ParametricProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, ParametricProfileTypes.class, Number[].class);
		constructor.setAccessible(true);
		return constructor.newInstance("R", null, ParametricProfileTypes.RECTANGLE_PROFILE, new Number[] { x, y });
	}

	/**
	 * Arbitrary profile with a three-point outer curve and no inner curves; the rule reports
	 * ARBITRARY_PROFILE for it.
	 */
	private static Profile arbitrary() throws Exception
	{
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		Point[] curve = { new Point(0, 0, 0), new Point(100, 0, 0), new Point(0, 100, 0) };
		return constructor.newInstance("A", null, curve, null);
	}

	private <T extends SElement> T element(T element, GEntity geometry)
	{
		model.add(element);
		element.setGeometry(geometry);
		return element;
	}

	@Test
	public void profilesMustMatchOneRowWithinTheTolerance() throws Exception
	{
		// With tolerance 5 and rows (200, 300) and (400, 500), 200x302 is off by 2 in the first
		// row and passes. 400x300 and 200x500 each match one value of some row but never both
		// values of the same row, so both fail. The wall is not expected among the problems.
		element(new SColumn(), extrusion(rectangle(200, 302)));
		SColumn wide = element(new SColumn(), extrusion(rectangle(400, 300)));
		SBeam mixed = element(new SBeam(), extrusion(rectangle(200, 500)));
		SBeam triangle = element(new SBeam(), extrusion(arbitrary()));
		SColumn brep = element(new SColumn(), new BoundaryRepresentation());
		element(new SWall(), extrusion(rectangle(1, 1)));

		AllowedProfilesRule rule = new AllowedProfilesRule();
		new ConstraintModel().add(rule);
		rule.getControlParameter("cpTolerance").setValue(5.0);
		TableParameter table = (TableParameter) rule.getControlParameter("APR." + ParametricProfileTypes.RECTANGLE_PROFILE.getKey());
		table.getTableModel().addRow(new Object[] { 200.0, 300.0 });
		table.getTableModel().addRow(new Object[] { 400.0, 500.0 });
		// Runs the rule in order: the filter first, then preCheck, check for each element the
		// filter accepts, and postCheck.
		rule.initEntityFilter();
		rule.preCheck();
		for (SElement element : model.findAll(SElement.class)) {
			if (rule.getEntityFilter().accept(element)) {
				rule.check(element);
			}
		}
		rule.postCheck();
		Set<String> problems = new TreeSet<String>();
		for (Problem problem : rule.getProblems()) {
			// The text before "class " in the key is the problem name, and only the first involved
			// entity is kept. The TreeSet makes the comparison independent of order.
			String key = problem.getKey().toString();
			problems.add(problem.getInvolvedEntities().iterator().next() + " " + key.substring(0, key.indexOf("class ")));
		}
		Set<String> expected = new TreeSet<String>();
		expected.add(wide + " NON_MATCHING_PROFILE");
		expected.add(mixed + " NON_MATCHING_PROFILE");
		expected.add(triangle + " ARBITRARY_PROFILE");
		expected.add(brep + " WRONG_GEOMETRY");
		assertEquals(expected, problems);
	}
}

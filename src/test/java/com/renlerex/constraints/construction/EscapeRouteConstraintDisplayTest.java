/*
 * Checks that the escape-route rule finds spaces with too few routes and spaces with a route that
 * is too long once shared parts count twice. Each space has area 25 and is mapped to routes given
 * by hand. An anonymous subclass serves those routes in place of the route graph and uses the
 * rule's own resource bundle. One general requirement row and a shared-route multiplier of 2 set
 * the limits, and the test compares the sorted problem keys and one occupancy.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Each space needs the required number of escape routes, none of them too long when the parts
 * shared by the routes count twice. The routes are given by hand in place of the route graph.
 */
public class EscapeRouteConstraintDisplayTest
{
	/**
	 * Builds a straight edge at height 0 between two plan points.
	 */
	private static RouteEdge edge(double x1, double y1, double x2, double y2)
	{
		return new RouteEdge(new RoutePoint(x1, y1, 0), new RoutePoint(x2, y2, 0), 1);
	}

	private final SModel model = new SModel("Routes");
	/**
	 * Stores the routes that the overridden getRoutesToSafePlace returns for each space.
	 */
	private final Map<SSpace, Route[]> routes = new HashMap<SSpace, Route[]>();

	private SSpace space(Route... spaceRoutes)
	{
		SSpace space = new SSpace();
		model.add(space);
		space.area.setValue(25.0, true);
		routes.put(space, spaceRoutes);
		return space;
	}

	@Test
	public void spacesNeedEnoughRoutesThatAreNotTooLong()
	{
		RouteEdge fromSpace = edge(0, 0, 2000, 0);
		RouteEdge corridor = edge(2000, 0, 12000, 0);
		// The route nearExit runs 2000 + 10000 + 5000 = 17000 and is reused by two spaces.
		Route nearExit = new Route(new RouteEdge[] { fromSpace, corridor, edge(12000, 0, 17000, 0) });
		// Both routes share fromSpace and corridor (12000). Doubled, these give 24000 + 5000 =
		// 29000 for nearExit and 24000 + 8000 = 32000 for the other route, and only the second is
		// past the row's 30000.0, so this space alone is too long.
		SSpace sharedCorridor = space(nearExit, new Route(new RouteEdge[] { fromSpace, corridor, edge(12000, 0, 12000, 8000) }));
		// Here the two routes share no edge, so nearExit counts only its 17000 and this space
		// raises nothing.
		space(nearExit, new Route(new RouteEdge[] { edge(0, 0, 0, 5000) }));
		SSpace oneRoute = space(new Route(new RouteEdge[] { fromSpace }));
		// With no arguments, the space is mapped to an empty array, so it has no routes.
		SSpace noRoute = space();

		EscapeRouteConstraint rule = new EscapeRouteConstraint()
		{
			@Override
			public ResourceBundle getResourceBundle()
			{
				return Constraint.getResourceBundle(EscapeRouteConstraint.class);
			}

			@Override
			Route[] getRoutesToSafePlace(SSpace space)
			{
				return routes.get(space);
			}
		};
		new ConstraintModel().add(rule);
		rule.rpSharedRouteMultiplier.setValue(2.0);
		((TableParameter) rule.getControlParameter("cpGeneralRequirements")).getTableModel()
			.addRow(new Object[] { "*", 30000.0, 10.0, 2, "" });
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
		expected.add("tooLongRoute;" + sharedCorridor.getId());
		expected.add("tooFewRoutes;" + oneRoute.getId());
		expected.add("tooFewRoutes;" + noRoute.getId());
		assertEquals(expected, keys);
		// The occupancy expected for a space of area 25 under this row is 3.
		assertEquals(3, rule.getOccupancy(noRoute).intValue());
	}
}

/*
 * Checks AreaVisualizationTask against a VisualizationInterface built as a dynamic proxy. The
 * proxy records the line entities passed to visualize and the arguments of addText, and returns
 * null for every call. The area tests add areas of one storey at a height of 3000 and read the
 * outline points and text positions back from what the proxy recorded. A last test checks that
 * FilterOptimizer merges the class filters of an OrFilter.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.redox.OrFilter;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.AreaVisualizationTask;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import org.junit.Test;

/** Visualization tasks draw through the visualization interface; filters of shown sets merge. */
public class VisualizationTasksTest
{
	@Test
	public void areasOfAStoreyAreOutlinedAtStackedLevelsWithTheirTextsAroundTheCentre()
	{
		final List<LineArrayEntity> lines = new ArrayList<LineArrayEntity>();
		final List<Object[]> texts = new ArrayList<Object[]>();
		VisualizationInterface v = (VisualizationInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { VisualizationInterface.class }, (proxy, method, args) -> {
				if (method.getName().equals("visualize") && args[0] instanceof LineArrayEntity) {
					lines.add((LineArrayEntity) args[0]);
				} else if (method.getName().equals("addText")) {
					texts.add(args);
				}
				return null;
			});
		AreaVisualizationTask task = new AreaVisualizationTask();
		// The two rectangles overlap between x 2000 and 4000. Their combined bounds run from 0 to
		// 6000 in x and from 0 to 4000 in y, with the centre at (3000, 2000).
		task.addArea("Storey 1", new Area(new Rectangle2D.Double(0, 0, 4000, 2000)), Color.RED, "Fire compartment", 3000);
		task.addArea("Storey 1", new Area(new Rectangle2D.Double(2000, 0, 4000, 4000)), Color.BLUE, "Lobby", 3000);
		task.visualize(v);

		// Each area gives one outline of 8 points, whose last point equals the first. The i-th
		// area lies at 3000 + 10 * i, so the first at 3000 and the second at 3010.
		assertEquals(2, lines.size());
		for (int i = 0; i < 2; i++) {
			Point3d[] points = lines.get(i).getPoints();
			assertEquals(8, points.length);
			assertEquals(points[0], points[points.length - 1]);
			for (Point3d point : points) {
				assertEquals(3000 + 10 * i, point.z, 0);
			}
		}
		assertEquals(2, texts.size());
		assertEquals("Fire compartment", texts.get(0)[0]);
		// The position is argument 3 of addText. The texts sit 300 above and 300 below the centre
		// of the combined bounds, at y 2300 and 1700, in the order the areas were added.
		assertEquals(new Point3d(3000, 2300, 3000), new Point3d((Tuple3d) texts.get(0)[3]));
		assertEquals(new Point3d(3000, 1700, 3000), new Point3d((Tuple3d) texts.get(1)[3]));

		// The test expects a second call to draw no further outlines.
		task.visualize(v);
		assertEquals(2, lines.size());
	}

	@Test
	public void anAreaWithoutTextLeavesNoGapInTheStackOfTexts()
	{
		final List<Object[]> texts = new ArrayList<Object[]>();
		VisualizationInterface v = (VisualizationInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { VisualizationInterface.class }, (proxy, method, args) -> {
				if (method.getName().equals("addText")) {
					texts.add(args);
				}
				return null;
			});
		AreaVisualizationTask task = new AreaVisualizationTask();
		task.addArea("Storey 1", new Area(new Rectangle2D.Double(0, 0, 4000, 2000)), Color.RED, "Fire compartment", 3000);
		// The green square has no text and gets no addText call.
		task.addArea("Storey 1", new Area(new Rectangle2D.Double(0, 0, 2000, 2000)), Color.GREEN, null, 3000);
		task.addArea("Storey 1", new Area(new Rectangle2D.Double(2000, 0, 2000, 2000)), Color.BLUE, "Lobby", 3000);
		task.visualize(v);

		assertEquals(2, texts.size());
		assertEquals("Lobby", texts.get(1)[0]);
		// The combined bounds are centred at (2000, 1000). The two texts sit 300 above and below
		// it, just as they would without the untexted area between them.
		assertEquals(new Point3d(2000, 1300, 3000), new Point3d((Tuple3d) texts.get(0)[3]));
		assertEquals(new Point3d(2000, 700, 3000), new Point3d((Tuple3d) texts.get(1)[3]));
	}

	@Test
	public void filtersOfOneKindMergeIntoOneFilterAcceptingTheirUnion()
	{
		SModel project = new SModel("Project");
		SModel shown = new SModel("Shown");
		project.add(shown);
		SModel other = new SModel("Other");
		project.add(other);
		SDoor door = new SDoor();
		shown.add(door);
		SDoor otherDoor = new SDoor();
		other.add(otherDoor);
		SWall wall = new SWall();
		other.add(wall);
		SSlab slab = new SSlab();
		other.add(slab);
		OrFilter filter = new OrFilter();
		filter.addFilter(ClassFilter.create(SWall.class));
		filter.addFilter(ModelFilter.create(shown));
		filter.addFilter(ClassFilter.create(SSlab.class));

		// The input holds the wall class, the shown model and the slab class. The result holds two
		// filters: a MultiClassFilter for walls and slabs, and the model filter, which is why the
		// door in the shown model passes and the door in the other model does not.
		OrFilter optimized = (OrFilter) FilterOptimizer.optimize(filter);
		assertEquals(2, optimized.getSize());
		assertTrue(optimized.getFilters().get(0) instanceof MultiClassFilter);
		assertTrue(optimized.accept(wall) && optimized.accept(slab) && optimized.accept(door));
		assertFalse(optimized.accept(otherDoor));
	}
}

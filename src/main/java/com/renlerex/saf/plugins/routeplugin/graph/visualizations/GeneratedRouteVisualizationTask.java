/*
 * Draws a set of routes as line segments in two colors: blue for normal edges and red, by default,
 * for edges of invalid routes. visualize walks the items through addItem. addItem recurses from a
 * Route into its edges and expands each RouteGraphEdge into RouteEdges using the RouteGenerator,
 * and addEdge turns each resulting edge into a raised pair of points. The points collect in two
 * lists, which become at most two LineArrayEntity objects, and the setters change what the next
 * call to visualize draws.
 */
package com.renlerex.saf.plugins.routeplugin.graph.visualizations;

import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Visualization of a route as a RouteGraph. This uses a RouteGenerator to
 * get the actual route.
 */
public class GeneratedRouteVisualizationTask
	extends
		VisualizationTask {

	/**
	 * Raw collection; any item that is not a Route, RouteGraphEdge or RouteEdge is skipped without
	 * error.
	 */
	private final Collection items;
	/**
	 * Final, so the color setters copy new values into these objects rather than replacing them.
	 */
	private final Color3f edgeColor = new Color3f(Color.BLUE);
	private final Color3f failureEdgeColor = new Color3f(Color.RED);
	private float transparency = 0;
	private float lineThickness = 2;
	private double extraElevation = 10.0;
	private final RouteGenerator generator;

	/**
	 * @param items items to be visualized. They can be Route, RouteGraphEdge or RouteEdge objects
	 * @param generator RouteGenerator to generate the actual route.
	 */
	public GeneratedRouteVisualizationTask(Collection items, RouteGenerator generator) {
		this.items = items;
		this.generator = generator;
	}

	/**
	 * The plugin's default generator is read once, here, and kept for the life of this task.
	 */
	public GeneratedRouteVisualizationTask(Collection items) {
		this.items = items;
		this.generator = RoutePlugin.getInstance().getDefaultRouteGenerator();
	}
	
	@Override
	public void visualize(VisualizationInterface visualization) {
		// Points are appended in pairs, source then target, one pair per edge.
		ArrayList edgePoints = new ArrayList();
		ArrayList failurePoints = new ArrayList();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			addItem(iter.next(), edgePoints, failurePoints, false);
		}
		// An empty list is not sent, so a run with no invalid routes yields only the blue entity.
		if (!edgePoints.isEmpty()) {
			visualization.visualize(new LineArrayEntity(edgePoints, this.edgeColor, this.transparency, this.lineThickness));
		}
		if (!failurePoints.isEmpty()) {
			visualization.visualize(new LineArrayEntity(failurePoints, this.failureEdgeColor, this.transparency, this.lineThickness));
		}
	}

	private void addItem(Object item, ArrayList edgePoints, ArrayList failurePoints, boolean failure) {
		if (item instanceof Route) {
			Route route = (Route) item;
			// Replaces the passed flag: a Route with FAILURE_TYPE_INVALID_ROUTE puts all its edges in the
			// failure list.
			failure = (route.getFailureType() == Route.FAILURE_TYPE_INVALID_ROUTE);
			RouteEdge[] edges = route.getEdges();
			for (int i = 0; i < edges.length; ++i) {
				// Each edge of a Route goes back through addItem with the Route's flag, so any
				// edge that is a RouteGraphEdge is also expanded by the generator.
				addItem(edges[i], edgePoints, failurePoints, failure);
			}
		} else if (item instanceof RouteGraphEdge) {
			RouteGraphEdge routeGraphEdge = (RouteGraphEdge) item;
			// Which concrete edges are drawn for this graph edge depends on this.generator.
			RouteEdge[] edges = routeGraphEdge.getRouteEdges(this.generator);
			for (int i = 0; i < edges.length; ++i) {
				addEdge(edges[i], failure ? failurePoints : edgePoints);
			}
		} else if (item instanceof RouteEdge) {
			addEdge((RouteEdge) item, failure ? failurePoints : edgePoints);
		}
	}	
	
	/**
	 * Copies both endpoints before raising them, so the graph's own points keep their height; with
	 * the default extraElevation of 10, a source at z 5 is drawn at z 15.
	 */
	private final void addEdge(RouteEdge edge, Collection list) {
		Point3d p1 = new Point3d(edge.getSourcePoint());
		Point3d p2 = new Point3d(edge.getTargetPoint());
		p1.z += this.extraElevation;
		p2.z += this.extraElevation;
		list.add(p1);
		list.add(p2);
	}
	
	public void setEdgeColor(Color3f edgeColor) {
		this.edgeColor.set(edgeColor);
	}

	/**
	 * Sets transparency. 1 is totally transparent, 0 is totally opaque.
	 *
	 * @param transparency Transparency.
	 */
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public void setLineThickness(float lineThickness) {
		this.lineThickness = lineThickness;
	}

	/**
	 * Sets elevation for the edges.
	 *
	 * @param extraElevation Elevation.
	 */
	public void setExtraElevation(double extraElevation) {
		this.extraElevation = extraElevation;
	}

	public void setFailureEdgeColor(Color3f failureEdgeColor) {
		this.failureEdgeColor.set(failureEdgeColor);
	}
}

/*
 * Draws a graph's edges and endpoints, sorting both by type. visualize takes each RouteEdge,
 * copies its two endpoints raised by extraElevation, and files each copy into one of four vertex
 * sets by the endpoint's class. It then files the pair of copies into one of three edge lists by
 * the edge's class. It sends seven entities, three line arrays and four point arrays, each with
 * its own color, all sharing one transparency. The setters change the colors and sizes used by the
 * next call to visualize.
 */
package com.renlerex.saf.plugins.routeplugin.graph.visualizations;

import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceEdge;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceMergeVertex;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceVertex;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalEdge;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalVertex;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PointArrayEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public class GraphVisualizationTask
	extends
		VisualizationTask {

	/**
	 * Every element must be a RouteEdge; any other object makes the cast in visualize throw
	 * ClassCastException.
	 */
	private final Collection edges;
	private final Color3f edgeColor = new Color3f(Color.BLACK);
	private final Color3f spaceEdgeColor = new Color3f(Color.GREEN);
	private final Color3f vertexColor = new Color3f(Color.BLACK);
	private final Color3f spaceMergeVertexColor = new Color3f(Color.MAGENTA);
	private final Color3f spaceVertexColor = new Color3f(Color.GREEN);
	private final Color3f verticalVertexColor = new Color3f(Color.CYAN);
	private float transparency = 0;
	private float lineThickness = 2;
	private float vertexSize = 10;
	private double extraElevation = 10.0;

	public GraphVisualizationTask(Collection edges) {
		this.edges = edges;
	}

	@Override
	public void visualize(VisualizationInterface visualization) {
		// The sets hold the raised Point3d copies, which compare by coordinates, so a vertex
		// shared by several edges is drawn once. For edges A-B and B-C, the vertex sets hold three
		// points while the edge list holds four.
		HashSet spaceVertices = new HashSet();
		HashSet verticalVertices = new HashSet();
		HashSet mergeVertices = new HashSet();
		HashSet vertices = new HashSet();
		ArrayList spaceEdgePoints = new ArrayList();
		ArrayList verticalEdgePoints = new ArrayList();
		ArrayList edgePoints = new ArrayList();
		Iterator iter = edges.iterator();
		while (iter.hasNext()) {
			RouteEdge edge = (RouteEdge) iter.next();
			RoutePoint p1 = edge.getSourcePoint();
			// Copied so that raising z does not move the graph's own point; the same copy goes
			// into both a vertex set and an edge list.
			Point3d newP1 = new Point3d(p1);
			newP1.z += this.extraElevation;
			// Only the first matching class counts, checked in the order SpaceVertex,
			// VerticalVertex, SpaceMergeVertex; any other point is a plain vertex.
			if (p1 instanceof SpaceVertex) {
				spaceVertices.add(newP1);
			} else if (p1 instanceof VerticalVertex) {
				verticalVertices.add(newP1);
			} else if (p1 instanceof SpaceMergeVertex) {
				mergeVertices.add(newP1);
			} else {
				vertices.add(newP1);
			}
			RoutePoint p2 = edge.getTargetPoint();
			Point3d newP2 = new Point3d(p2);
			newP2.z += this.extraElevation;
			if (p2 instanceof SpaceVertex) {
				spaceVertices.add(newP2);
			} else if (p2 instanceof VerticalVertex) {
				verticalVertices.add(newP2);
			} else if (p2 instanceof SpaceMergeVertex) {
				mergeVertices.add(newP2);
			} else {
				vertices.add(newP2);
			}
			// The edge's own class alone chooses its list, whatever its endpoints are, so a plain
			// edge between two space vertices is drawn in the plain edge color.
			if (edge instanceof SpaceEdge) {
				spaceEdgePoints.add(newP1);
				spaceEdgePoints.add(newP2);
			} else if (edge instanceof VerticalEdge) {
				verticalEdgePoints.add(newP1);
				verticalEdgePoints.add(newP2);
			} else {
				edgePoints.add(newP1);
				edgePoints.add(newP2);
			}
		}
		// All seven entities are sent even when their collections are empty.
		visualization.visualize(new LineArrayEntity(spaceEdgePoints, this.spaceEdgeColor, this.transparency, this.lineThickness));
		// Vertical edges are drawn with verticalVertexColor, the same field used for vertical
		// vertices.
		visualization.visualize(new LineArrayEntity(verticalEdgePoints, this.verticalVertexColor, this.transparency, this.lineThickness));
		visualization.visualize(new LineArrayEntity(edgePoints, this.edgeColor, this.transparency, this.lineThickness));
		visualization.visualize(new PointArrayEntity(spaceVertices, this.spaceVertexColor, this.transparency, vertexSize));
		visualization.visualize(new PointArrayEntity(verticalVertices, this.verticalVertexColor, this.transparency, vertexSize));
		visualization.visualize(new PointArrayEntity(mergeVertices, this.spaceMergeVertexColor, this.transparency, vertexSize));
		visualization.visualize(new PointArrayEntity(vertices, this.vertexColor, this.transparency, vertexSize));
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
	 * Used for every point entity; the line entities use lineThickness instead.
	 */
	public void setVertexSize(float vertexSize) {
		this.vertexSize = vertexSize;
	}

	/**
	 * Sets elevation for the edges.
	 *
	 * @param extraElevation Elevation.
	 */
	public void setExtraElevation(double extraElevation) {
		this.extraElevation = extraElevation;
	}

	public void setEdgeColor(Color3f color) {
		this.edgeColor.set(color);
	}

	public void setSpaceEdgeColor(Color3f color) {
		this.spaceEdgeColor.set(color);
	}

	public void setSpaceMergeVertexColor(Color3f color) {
		this.spaceMergeVertexColor.set(color);
	}

	public void setSpaceVertexColor(Color3f color) {
		this.spaceVertexColor.set(color);
	}

	/**
	 * Writes verticalVertexColor, so vertical vertices change color along with vertical edges.
	 */
	public void setVerticalEdgeColor(Color3f color) {
		this.verticalVertexColor.set(color);
	}

	public void setVertexColor(Color3f color) {
		this.vertexColor.set(color);
	}
	
	/**
	 * Sets all six color fields, and vertical edges follow because they share verticalVertexColor.
	 */
	public void setAllColor(Color3f color) {
		this.edgeColor.set(color);
		this.spaceEdgeColor.set(color);
		this.spaceMergeVertexColor.set(color);
		this.spaceVertexColor.set(color);
		this.verticalVertexColor.set(color);
		this.vertexColor.set(color);		
	}
}

package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.WallSpaceSearcher;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Vector3d;

/**
 * Matcher in particular for pipe-wall intersections
 *
 */
public class HorizontalOrthogonalIntersectionMatcher extends SpecialCaseGeometryMatcher
{

	/**
	 * Cosine of 89 degrees. Directions whose absolute dot product stays below this are treated
	 * as orthogonal.
	 */
	private static final double ANGLE_COS_89 = Math.cos(Math.toRadians(89));

	/**
	 * Creates the matcher
	 *
	 * @param pipe
	 * @param wall
	 */
	protected HorizontalOrthogonalIntersectionMatcher(SEntity pipe, SEntity wall)
	{
		super(pipe, wall);
	}

	@Override
	public boolean matches()
	{
		Vector3d direction1 = getDirection(component1);
		Vector3d direction2 = getDirection(component2);
		return areOrthogonal(direction1, direction2)
			&& pipeGoesThroughWall(direction1)
			&& pipeWallIntersectinIsOrthogonalPlanView()
			&& pipeIntersectsWallHorizontally(getSegmentAlongDirection(component1, direction1));
	}

	private Point[] getSegmentAlongDirection(SEntity component, Vector3d dir)
	{
		Point[] fp = LayoutPlugin.getFootprint(component);
		return getSegmentAlongDirection(dir, fp);
	}

	private static boolean areOrthogonal(Vector3d dir1, Vector3d dir2)
	{
		return Math.abs(dir1.dot(dir2)) < ANGLE_COS_89;
	}

	/**
	 * Returns true if a pipe component cuts a wall component through, taking into account
	 * neighbouring components of the pipe in its system.
	 */
	boolean pipeGoesThroughWall(Vector3d direction)
	{
		ImmutableArea wallArea = getFootprintInfo(component2).getFilledArea();
		Area pipeArea = getPipeAreaMergedWithNeighbours(wallArea);
		return areaIsCutThroughWithArea(pipeArea, wallArea, direction);
	}

	/**
	 * Get the filled footprint of a pipe merged with neighbouring components, if there are any
	 */
	Area getPipeAreaMergedWithNeighbours(ImmutableArea wallArea)
	{
		Area pipeArea = getFootprintInfo(component1).getFilledAreaCopy();
		Point[] shorterBBSegment = getFootprintInfo(component2).getShorterBBSegment();
		double missingLength = getMissingLengthToCutThrough(pipeArea, wallArea, shorterBBSegment);
		Collection<SEntity> neighbours = findNeighborsInSystem(component1, missingLength);
		ArrayList<Area> neighbourAreas = new ArrayList<Area>(2);
		for (IComponent neighbour : neighbours) {
			SEntity component = (SEntity) neighbour;
			if (component == component1) {
				continue;
			}
			Area componentArea = getFootprintInfo(component).getFilledAreaCopy();
			neighbourAreas.add(componentArea);
		}
		if (!neighbourAreas.isEmpty()) {
			return mergeAreas(pipeArea, neighbourAreas, 5.0);
		}
		return pipeArea;
	}

	/**
	 * Calculates the length that the pipe should be extended by to completely cut through the wall
	 */
	double getMissingLengthToCutThrough(Area pipeArea, Area wallArea, Point[] wallShorterSegment)
	{
		Vector3d wallShorterDirection = getDirection(wallShorterSegment);
		double remainingWallThickness = wallShorterSegment[1].distance(wallShorterSegment[0]);
		return getMissingLengthToCutThrough(pipeArea,
			wallArea,
			wallShorterDirection,
			remainingWallThickness);
	}

	/**
	 * Check if the intersection of the pipe and the wall in plan view is a single rectangle
	 */
	boolean pipeWallIntersectinIsOrthogonalPlanView()
	{
		ImmutableArea wallArea = getFootprintInfo(component2).getFilledArea();
		Area pipeArea = getFootprintInfo(component1).getFilledAreaCopy();
		pipeArea.intersect(wallArea);
		ArrayList<Point[]> polygons = new ArrayList<Point[]>();
		LayoutPlugin.areaToPolygons(pipeArea, polygons, null);
		if (polygons.size() == 1) {
			Point[] points = polygons.get(0);
			return WallSpaceSearcher.isRectangular(points, false);
		}
		return false;
	}

	/**
	 * Check if the pipe intersects the wall horizontally, i.e. if the longer side of its projection
	 * is parallel or perpendicular to the x axis
	 */
	boolean pipeIntersectsWallHorizontally(Point[] pipeDirectionSegment)
	{
		Point origin = new Point();
		component1.getGeometry()
			.getTransformation()
			.transform(origin);
		Point[] projectedPoints = projectGeometryOnPlaneDefinedByLine(component1,
			origin,
			pipeDirectionSegment);
		Point[] projectionBB = RotatingCalipers.minimumAreaBoundingBox2D(projectedPoints);
		Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(projectionBB);
		Vector3d v = getDirection(longer);
		Vector3d x = new Vector3d(1., 0, 0);
		double dot = Math.abs(x.dot(v));
		return dot > 0.99 || dot < 0.001;
	}
}

package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A cache for footprint data of a component<br/>
 */
class FootprintInfo
{

	/**
	 * The component related to this FootprintInfo
	 */
	private SEntity component;

	/**
	 * <code>Point[]</code> representation of the footprint of {@link #component}
	 */
	private Point[] footPrint = null;

	/**
	 * The minimum area bounding box of {@link #component}
	 */
	private Point[] minimumAreaBoundingBox = null;

	/**
	 * The longer bounding box segment of {@link #minimumAreaBoundingBox}
	 */
	private Point[] longerBBSegment;

	/**
	 * The shorter bounding box segment of {@link #minimumAreaBoundingBox}
	 */
	private Point[] shorterBBSegment;

	/**
	 * The filled footprint of {@link #component}
	 */
	private ImmutableArea filledArea = null;

	/**
	 * The constructor, initialization takes place lazily and on demand.<br/>
	 *
	 * @param component
	 */
	FootprintInfo(SEntity component)
	{
		this.component = component;
	}

	/**
	 * Gets the points of the footprint of {@link #component}<br/>
	 *
	 * @return The points representing the footprint of the component
	 */
	Point[] getFootPrint()
	{
		if (footPrint == null) {
			footPrint = LayoutPlugin.getFootprint(component);
		}
		return footPrint;
	}

	/**
	 * Gets the {@link RotatingCalipers#minimumAreaBoundingBox2D(Point[])} of the
	 * {@link #component}<br/>
	 *
	 * @return The bounding box with the minimum area of the component
	 */
	Point[] getMinimumareaBoundingBox()
	{
		if (minimumAreaBoundingBox == null) {
			minimumAreaBoundingBox = RotatingCalipers.minimumAreaBoundingBox2D(getFootPrint());
		}
		return minimumAreaBoundingBox;
	}

	/**
	 * Gets the longer segment of the bounding box
	 *
	 * @return The longer segment of the bounding box of the component
	 */
	Point[] getLongerBBSegment()
	{
		if (longerBBSegment == null) {
			longerBBSegment = RotatingCalipers.getLongerBoundingBoxSegment(getMinimumareaBoundingBox());
		}
		return longerBBSegment;
	}

	/**
	 * Gets the shorter segment of the bounding box
	 *
	 * @return The shorter segment of the bounding box of the component
	 */
	public Point[] getShorterBBSegment()
	{
		if (shorterBBSegment == null) {
			shorterBBSegment = RotatingCalipers.getShorterBoundingBoxSegment(getMinimumareaBoundingBox());
		}
		return shorterBBSegment;
	}

	/**
	 * Gets an Area filling the footprint. If the area of the component has holes, an area
	 * built from the closed footprint is used instead.
	 *
	 * @return The filled footprint of the component
	 */
	public ImmutableArea getFilledArea()
	{
		if (filledArea == null) {
			ImmutableArea area = LayoutPlugin.getArea(component);
			Collection<Point[]> polygons = new ArrayList<Point[]>();
			Collection<Point[]> holes = new ArrayList<Point[]>();
			LayoutPlugin.areaToPolygons(area, polygons, holes);
			if (holes.isEmpty()) {
				filledArea = area;
			} else {
				filledArea = new ImmutableArea(LayoutPlugin.polygonToArea(getFootPrint()));
			}
		}
		return filledArea;
	}

	/**
	 * Gets a copy of {@link #getFilledArea} that can be changed from the outside.
	 */
	public Area getFilledAreaCopy()
	{
		return new Area(getFilledArea());
	}

}

package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * Detects interference between a wall and a terminal<br/>
 *
 */
public class HorizontalProtusionMatcher extends SpecialCaseGeometryMatcher
{

	/**
	 * Only check for interference where some parts of the terminal deviate from the wall without
	 * the wall being pushed in by more than this by the terminal.
	 */
	private double insideTolerance = 1.0;

	/**
	 * The constructor to take a pair of components, a terminal and a wall
	 *
	 * @param terminal The terminal in question
	 * @param wall The wall in question
	 */
	protected HorizontalProtusionMatcher(SEntity terminal, SEntity wall)
	{
		super(terminal, wall);
	}

	@Override
	public boolean matches()
	{
		SEntity terminal = component1;
		SEntity wall = component2;
		// Check that the terminal reaches beyond the wall, that is,
		// subtracting the wall shrunken by the inside-tolerance
		// does not yield nothing (thus fitting completely in the wall)…
		Area wallAreaALittleSmaller = LayoutPlugin.getAreaCopy(wall);
		LayoutPlugin.resizeArea(wallAreaALittleSmaller, -Math.abs(getInsideTolerance()));
		Area terminalSplitByShrunkenWall = LayoutPlugin.getAreaCopy(terminal);
		// …and going from the terminal, we subtract the shrunken wall…
		terminalSplitByShrunkenWall.subtract(wallAreaALittleSmaller);
		// … and verifying that it is not yet empty
		if (terminalSplitByShrunkenWall.isEmpty()) {
			return false;
		}
		// Now, we similarly first enlarge the wall by the tolerance,…
		Area wallAreaLarger = LayoutPlugin.getAreaCopy(wall);
		LayoutPlugin.resizeArea(wallAreaLarger, Math.abs(tolerance));
		// … then subtract it from that terminal…
		Area terminalSplitByEnlargedWall = LayoutPlugin.getAreaCopy(terminal);
		terminalSplitByEnlargedWall.subtract(wallAreaLarger);
		// … and see whether nothing results from this subtraction
		if (terminalSplitByEnlargedWall.isEmpty()) {
			return true;
		}
		// Unless there is such an overlap both at the side sticking out and at the side
		// within the wall, a terminal should not be in clash with the wall.
		ArrayList<Point[]> polygons = new ArrayList<Point[]>();
		LayoutPlugin.areaToPolygons(terminalSplitByEnlargedWall, polygons, null);
		if (polygons.size() == 2) {
			// If the enlarged wall still leaves the terminal in two pieces, this means that
			// the two sides of the protrusion remain visible - then we probably cannot have
			// a clash then.
			return false;
		}
		polygons.clear();
		LayoutPlugin.areaToPolygons(terminalSplitByShrunkenWall, polygons, null);
		return polygons.size() == 2;
	}

	public void setInsideTolerance(double insideTolerance)
	{
		this.insideTolerance = insideTolerance;
	}

	public double getInsideTolerance()
	{
		return insideTolerance;
	}

}

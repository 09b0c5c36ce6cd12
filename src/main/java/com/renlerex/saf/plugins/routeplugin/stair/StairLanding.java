package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

import java.awt.geom.Area;

public class StairLanding extends VerticalAccessElement implements StairLandingInterface
{
	private final Point[] footprint;
	private final double elevation;
	private final double width;
	private final double length;
	
	StairLanding(Area area, double elevation)
	{
		Point[] fp = LayoutPlugin.getLargestPolygon(area, -1.0);
		
		// Falls back to the convex hull of the whole area when no largest polygon is found.
		this.footprint = (fp != null) ? fp : LayoutPlugin.areaToConvexHull(area);
		this.elevation = elevation;
		
		Point[] p = GeomUtils.minimumAreaBoundingBox2d(footprint);
		// Compares squared side lengths and takes the square roots. A 1200 by 3000 box gives 1200
		// for the width and 3000 for the length.
		double maxDist = Math.max(p[0].distanceSquared(p[1]), p[1].distanceSquared(p[2]));
		double minDist = Math.min(p[0].distanceSquared(p[1]), p[1].distanceSquared(p[2]));
		
		maxDist = Math.sqrt(maxDist);
		//width takes the shorter side and length the longer side of the bounding box
		this.width = Math.sqrt(minDist);
		this.length = maxDist;
	}
	
	public Point[] getFootprint()
	{
		return footprint;
	}

	public double getElevation()
	{
		return elevation;
	}
	
	public double getWidth()
	{
		return width;
	}
	
	public double getLength()
	{
		return length;
	}	
}

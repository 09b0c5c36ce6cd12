/*
 * Holds a step's convex-hull footprint, the hull of its uncovered part, and its elevation. When
 * the uncovered area is null or empty, the uncovered footprint falls back to the full one. The
 * length is computed on first request and then cached.
 */
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;

public class StairStep implements StairLandingInterface
{
	private final Point[] fullFP;
	private final double elevation;
	/**
	 * A value of -1.0 marks the length as not yet computed. A computed length is never negative,
	 * so it cannot clash with this marker.
	 */
	private double lazyLength = -1.0;
	private final Point[] notCoveredFP;
	
	StairStep(Area fullArea, Area nonCoveredArea, double elevation)
	{
		this.fullFP = LayoutPlugin.areaToConvexHull(fullArea);
		
		if (nonCoveredArea != null && !nonCoveredArea.isEmpty()) {
			this.notCoveredFP = LayoutPlugin.areaToConvexHull(nonCoveredArea);
		}
		else {
			this.notCoveredFP = fullFP;
		}
		
		this.elevation = elevation;
	}
	
	public Point[] getFootprint()
	{
		return fullFP;
	}
	
	public Point[] getNotCoveredFootprint()
	{
		return notCoveredFP;
	}
	
	public double getElevation()
	{
		return elevation;
	}
	
	public double getLength()
	{
		if (lazyLength == -1.0) {
			//the length is measured along the walking line across the uncovered footprint
			Point[] p = GeomUtils.minimumAreaBoundingBox2d(notCoveredFP);
			Point t1 = new Point();
			Point t2 = new Point();
			Point t3 = new Point();
			double walkingLineOffset = 0.5;
			
			// The line joins the midpoints of the two longer box sides, so it spans the shorter
			// dimension. A 300 by 1000 box starts with a 300-long line.
			if (p[0].distanceSquared(p[1]) > p[1].distanceSquared(p[2])) {
				t1.interpolate(p[0], p[1], walkingLineOffset);
				t2.interpolate(p[2], p[3], walkingLineOffset);
			}
			else {
				t1.interpolate(p[1], p[2], walkingLineOffset);
				t2.interpolate(p[3], p[0], walkingLineOffset);
			}
			
			//shorten the walking line where it crosses the footprint outline
			for (int i = 0 ; i < notCoveredFP.length ; ++i) {
				int j = (i + 1) % notCoveredFP.length;
				Point f1 = notCoveredFP[i];
				Point f2 = notCoveredFP[j];
				
				if (GeomUtils2D.segmentSegmentIntersection(t1,t2,f1,f2,t3)) {
					double dist1 = GeomUtils2D.lengthSquared(t1,t3);
					double dist2 = GeomUtils2D.lengthSquared(t2,t3);
					
					// The end nearer the crossing point is moved onto it.
					if (dist1 < dist2) {
						t1.set(t3);
					}
					else {
						t2.set(t3);
					}
				}
			}
						
			lazyLength = GeomUtils2D.length(t1, t2);
		}
		
		return lazyLength;
	}
}

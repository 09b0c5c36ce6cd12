/*
 * Builds a stair flight from an ordered list of steps. It takes the outer edges and directions
 * from the first and last step footprints, the widths of those edges, the begin and end
 * elevations, and a riser height and tread length. Elevations come from slabs that searchSlab
 * finds at either end, or from the outer steps when none are found. Nonzero RiserHeight and
 * TreadLength property values are used as given; otherwise the most frequent rounded value between
 * adjacent steps is used. The segments and directions must be set before getBeginSlabs and
 * getEndSlabs run, because both read them.
 */
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Vector3d;

public class StairFlight extends VerticalAccessElement
{
	private final StairStep[] steps;
	private final Vector3d beginDir;
	private final Vector3d endDir;	
	private final Point[] beginSegment;	
	private final Point[] endSegment;	
	private final double beginWidth;
	private final double endWidth;
	private final double beginElevation;
	private final double endElevation;
	private final double riserHeight;
	private final double treadLength;
	
	public StairFlight(ArrayList stepList, SElement stair)
	{
		steps = (StairStep[])stepList.toArray(new StairStep[stepList.size()]);
		beginDir = new Vector3d();
		endDir = new Vector3d();		
		beginSegment = new Point[2];		
		endSegment = new Point[2];
		
		if (steps.length > 1) {
			// the begin and end directions are derived from the outermost step
			// and the centroid of a step two positions further in (or one, if
			// the flight has only two steps)
			Point centerHelp = new Point();
			// With 5 steps inc is 2, so fp2 and fp3 are both steps[2]. With 2 steps fp2 is the
			// last step and fp3 the first.
			int inc = (steps.length > 2) ? 2 : 1;
			Point[] fp1 = steps[0].getFootprint();
			Point[] fp2 = steps[inc].getFootprint();
			Point[] fp3 = steps[steps.length-1 - inc].getFootprint();
			Point[] fp4 = steps[steps.length-1].getFootprint();		
			
			GeomUtils2D.polygonCentroid(fp2, centerHelp);
			getFarestSegment(fp1, centerHelp, beginSegment);
			getSegmentNormal(beginSegment, centerHelp, beginDir);
			GeomUtils2D.polygonCentroid(fp3, centerHelp);
			getFarestSegment(fp4, centerHelp, endSegment);
			getSegmentNormal(endSegment, centerHelp, endDir);
		}		
		else {
			// With fewer than two steps both segments collapse to single points, so both widths
			// come out 0 and both directions stay zero vectors.
			beginSegment[0] = new Point();
			beginSegment[1] = new Point();
			endSegment[0] = new Point();
			endSegment[1] = new Point();
		}
		
		beginWidth = beginSegment[0].distance(beginSegment[1]);
		endWidth = endSegment[0].distance(endSegment[1]);
		
		Object rHeight = StairUtils.getValueFromPsets(stair, "RiserHeight");
		Object tLength = StairUtils.getValueFromPsets(stair, "TreadLength");
		
		// A missing or non-numeric property becomes 0.0, which later means the value is derived
		// from the steps.
		double riserHeightPset = ((rHeight instanceof Number) ? ((Number)rHeight).doubleValue() : 0.0);
		double treadLengthPset = ((tLength instanceof Number) ? ((Number)tLength).doubleValue() : 0.0);
		
		if (steps.length == 0) {
			beginElevation = 0.0;
			endElevation = 0.0;
			riserHeight = riserHeightPset;
			treadLength = treadLengthPset;
		}
		else {
			IComponent[] beginSlabs = getBeginSlabs();
			
			if (beginSlabs.length > 0) {				
				beginElevation = getTopElevation(beginSlabs);
			}
			else {
				beginElevation = steps[0].getElevation();
			}
			
			IComponent[] endSlabs = getEndSlabs();
			
			if (endSlabs.length > 0) {				
				endElevation = getTopElevation(endSlabs);
			}
			else {
				endElevation = steps[steps.length-1].getElevation();
			}

			if (riserHeightPset != 0.0 && treadLengthPset != 0.0) {				
				riserHeight = riserHeightPset;
				treadLength = treadLengthPset;
			}
			else {
				// Each map uses a ValueCount as both key and value, so a lookup by rounded value
				// finds the existing counter. For example, risers of 175.2, 174.8 and 175.0 all
				// round to 175 and end up as one entry with count 3.
				HashMap risers = new HashMap();
				HashMap treads = new HashMap();
				
				// The loop visits adjacent pairs. A single step leaves both maps empty, so the
				// most common value comes out as 0.0.
				for (int i = 0 ; i < steps.length-1 ; ++i) {
					ValueCount riser = new ValueCount(Math.abs(steps[i].getElevation() - steps[i+1].getElevation()));					
					ValueCount otherRiser = (ValueCount)risers.get(riser);
					
					if (otherRiser == null) {
						risers.put(riser, riser);
					}
					else {
						++otherRiser.count;
					}
					
					// Only steps[i] is measured here, so the last step's length is never counted.
					ValueCount tread = new ValueCount(Math.abs(steps[i].getLength()));					
					ValueCount otherTread = (ValueCount)treads.get(tread);
					
					if (otherTread == null) {
						treads.put(tread, tread);
					}
					else {
						++otherTread.count;
					}
				}
				
				riserHeight = (riserHeightPset == 0.0) ? getMostCommonValue(risers) : riserHeightPset;
				treadLength = (treadLengthPset == 0.0) ? getMostCommonValue(treads) : treadLengthPset;
			}
		}
	}
	
	/**
	 * Returns the value with the highest count. Because the comparison is strictly greater, a tie
	 * goes to whichever entry the HashMap iteration reaches first. An empty map gives 0.0.
	 */
	private double getMostCommonValue(HashMap valueCounts)
	{
		Collection values = valueCounts.values();
		ValueCount result = null;
		int maxCount = 0;
		Iterator iter = values.iterator();
		
		while (iter.hasNext()) {
			ValueCount value = (ValueCount)iter.next();
			
			if (value.count > maxCount) {
				maxCount = value.count;
				result = value;
			}			
		}
		
		return (result != null) ? result.value : 0.0;
	}
	
	/**
	 * Serves as both the map key and the counter. Equality and hashing use only the rounded value,
	 * and the mutable count is left out of both.
	 */
	private static class ValueCount
	{
		private final double value;
		private int count = 1;
		
		private ValueCount(double value)
		{
			//rounded so that values differing only by small inaccuracies are counted together
			this.value = (double)Math.round(value);
		}

		public int hashCode()
		{
			final int PRIME = 31;
			int result = 1;
			long temp = Double.doubleToLongBits(value);
			result = PRIME * result + (int) (temp ^ (temp >>> 32));
			return result;
		}

		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final ValueCount other = (ValueCount) obj;
			if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
				return false;
			return true;
		}		
	}

	/**
	 * Finds the two longest edges of the closed polygon fp, where edge i runs from fp[i] to
	 * fp[i+1] and wraps around at the end. It writes into result whichever of the two has its
	 * midpoint farther from p.
	 */
	private static void getFarestSegment(Point[] fp, Point p, Point[] result)
	{
		int[] farest = new int[2];
		double max1 = -Double.MAX_VALUE;
		double max2 = -Double.MAX_VALUE;
		
		for (int i = 0 ; i < fp.length ; ++i) {
			int j = (i+1) % fp.length;
			double lengthSqr = fp[i].distanceSquared(fp[j]);
			
			// A new maximum pushes the previous best into second place. For a 3 by 2 rectangle the
			// squared edges are 9, 4, 9, 4: edge 0 becomes first, and edge 2 does not beat 9 but
			// beats 4, so it becomes second.
			if (lengthSqr > max1) {
				max2 = max1;
				max1 = lengthSqr;
				farest[1] = farest[0];
				farest[0] = i;
			}
			else if (lengthSqr > max2) {
				max2 = lengthSqr;
				farest[1] = i;
			}
		}
		
		Point a1 = fp[farest[0]];
		Point a2 = fp[(farest[0]+1)% fp.length];
		Point b1 = fp[farest[1]];
		Point b2 = fp[(farest[1]+1)% fp.length];
		Point tmp = new Point();
		tmp.interpolate(a1, a2, 0.5);
		double distA = p.distanceSquared(tmp);
		tmp.interpolate(b1, b2, 0.5);
		double distB = p.distanceSquared(tmp);
		
		// When both midpoints are equally distant, edge b is chosen.
		if (distA > distB) {
			result[0] = a1;
			result[1] = a2;
		}
		else {
			result[0] = b1;
			result[1] = b2;
		}
	}	
	
	public Vector3d getBeginDir()
	{
		return beginDir;
	}

	public Vector3d getEndDir()
	{
		return endDir;
	}

	public StairStep[] getSteps()
	{
		return steps;
	}

	public Point[] getBeginSegment()
	{
		return beginSegment;
	}

	public Point[] getEndSegment()
	{
		return endSegment;
	}

	public double getBeginWidth()
	{
		return beginWidth;
	}

	public double getEndWidth()
	{
		return endWidth;
	}	
	
	public double getBeginElevation()
	{
		return beginElevation;
	}
	
	public double getEndElevation()
	{
		return endElevation;
	}

	public double getRiserHeight()
	{
		return riserHeight;
	}

	public double getTreadLength()
	{
		return treadLength;
	}
	
	/**
	 * Searches at the first step's elevation, along the begin segment and direction. It searches
	 * again on every call, and returns an empty array when the flight has no steps.
	 */
	public IComponent[] getBeginSlabs()
	{
		IComponent[] beginSlabs;	
		
		if (steps.length > 0) {
			double ele = steps[0].getElevation();			
			beginSlabs = searchSlab(getBeginSegment(), getBeginDir(), ele);
		}
		else {
			beginSlabs = new IComponent[0];
		}
		
		return beginSlabs;
	}
	
	public IComponent[] getEndSlabs()
	{
		IComponent[] endSlabs;	
		
		if (steps.length > 0) {
			double ele = steps[steps.length-1].getElevation();			
			endSlabs = searchSlab(getEndSegment(), getEndDir(), ele);
		}
		else {
			endSlabs = new IComponent[0];
		}
		
		return endSlabs;
	}	
}

package com.renlerex.sae.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector3d;

/**
 * This class calculates the bounding rectangles of a set of 2D points.
 */
public class RotatingCalipers {
	
	/**
	 * Helper method for getting the next point of a points list
	 */
	private static final Point getNextPoint( Point[] points, int index ) {
		// Indices at or past the last element wrap to points[0].
		if ( index >= points.length - 1 ) {
			return points[0];
		}
		return points[index + 1];
	}


	/**
	 * Algorithm invokes {@link #minimumAreaBoundingBox2D(List)}.
	 * @param points points to get the minimum area bounding box from
	 * @return the corner points of the bounding box
	 */
	public static Point[] minimumAreaBoundingBox2D(Point[] points) {
		return minimumAreaBoundingBox2D(new ArrayList(Arrays.asList(points)));
	}

	/**
	 * Algorithm calculates the convex hull of points and then invokes
	 * {@link #minimumAreaBoundingBox2DConvexHull(List)}
	 * @param points points to get the minimum area bounding box from
	 * @return the corner points of the bounding box
	 */
	public static Point[] minimumAreaBoundingBox2D(List points) {
		return minimumAreaBoundingBox2DConvexHull(GeomUtils.convexHull2d(points));
	}
	
	public static Point[] minimumAreaBoundingBox2DConvexHull(Point[] hullPoints) {
		return minimumAreaBoundingBox2DConvexHull(new ArrayList(Arrays.asList(hullPoints)));
	}

	/**
	 * This method calculates the minimum area bounding box of a convex hull
	 * by rotating calipers along each hull edge in the xy plane.
	 * @param hullList points of the convex hull to get the minimum area bounding box from. 
	 * @return the corner points of the bounding box
	 */
	public static Point[] minimumAreaBoundingBox2DConvexHull(List hullList) {

		Point[] hull = (Point[]) hullList.toArray(new Point[hullList.size()]); 
		// handle peculiar special cases
		if ( hull.length == 0 ) {
			// Degenerate hulls still return four corners. One point is repeated four times, and
			// two points give p0, p0, p1, p1.
			return new Point[] { new Point(), new Point(), new Point(),
					new Point() };
		} else if ( hull.length == 1 ) {
			return new Point[] { new Point( hull[0] ), new Point( hull[0] ),
					new Point( hull[0] ), new Point( hull[0] ) };
		} else if ( hull.length == 2 ) {
			return new Point[] { new Point( hull[0] ), new Point( hull[0] ), new Point( hull[1] ),
					new Point( hull[1] ) };
		} else {

			// find the extreme points in x and y dimensions
			// for placing the initial calipers.

			Point pi = new Point( Double.POSITIVE_INFINITY, 0.0, 0.0 );
			Point pj = new Point( 0.0, Double.NEGATIVE_INFINITY, 0.0 );
			Point pk = new Point( Double.NEGATIVE_INFINITY, 0.0, 0.0 );
			Point pl = new Point( 0.0, Double.POSITIVE_INFINITY, 0.0 );

			// This finds the leftmost (pi), topmost (pj), rightmost (pk) and bottommost (pl) hull
			// points. The comparisons are strict, so ties keep the first index.
			int indexPi = 0, indexPj = 0, indexPk = 0, indexPl = 0;
			for ( int i = 0; i < hull.length; i++ ) {
				Point current = hull[i];
				double x = current.x;
				double y = current.y;
				if ( x < pi.x ) {
					indexPi = i;
					pi = current;
				}
				if ( y > pj.y ) {
					indexPj = i;
					pj = current;
				}
				if ( x > pk.x ) {
					indexPk = i;
					pk = current;
				}
				if ( y < pl.y ) {
					indexPl = i;
					pl = current;
				}
			}

			// c1 is two opposed horizontal lines through the bottom and top points. c2 is two
			// opposed vertical lines through the left and right points.
			Caliper c1 = new Caliper( new Line( pl, new Vector3d( 1,0,0 ) ), new Line( pj,
					new Vector3d( -1,0,0 ) ) );
			Caliper c2 = new Caliper( new Line( pi, new Vector3d( 0,-1,0 ) ), new Line( pk,
					new Vector3d( 0,1,0 ) ) );

			// The sweep starts at the extreme point whose outgoing hull edge makes the smallest
			// angle with its caliper line.
			double minAngle = Double.POSITIVE_INFINITY;
			int minAngleIndex = indexPi;
			Line segment = new Line( pi, getNextPoint( hull, indexPi ) );

			double theta = c2.l1.angle( segment );
			minAngle = theta;
			segment.set( pj, getNextPoint( hull, indexPj ) );
			theta = c1.l2.angle( segment );
			if ( theta < minAngle ) {
				minAngleIndex = indexPj;
				minAngle = theta;
			}
			segment.set( pk, getNextPoint( hull, indexPk ) );
			theta = c2.l2.angle( segment );
			if ( theta < minAngle ) {
				minAngleIndex = indexPk;
				minAngle = theta;
			}
			segment.set( pl, getNextPoint( hull, indexPl ) );
			theta = c1.l1.angle( segment );
			if ( theta < minAngle ) {
				minAngleIndex = indexPl;
				minAngle = theta;
			}

			CaliperRectangle rect = new CaliperRectangle( new Point( pi.x, pl.y, 0.0 ),
					new Point( pk.x, pl.y, 0.0 ), new Point( pk.x, pj.y, 0.0 ), new Point(
							pi.x, pj.y, 0.0 ) );
			CaliperRectangle minAreaRect = new CaliperRectangle();
			double minArea = Double.MAX_VALUE;

			Vector3d negatedVector = new Vector3d();
			// There is one pass per hull edge, starting at minAngleIndex and wrapping. c1 lies on
			// the edge, and c2 is perpendicular through the point farthest against the edge
			// direction.
			for ( int i = 0; i < hull.length; i++ ) {
				// rotate calipers by one edge
				int index = minAngleIndex + i;
				if ( index > hull.length - 1 )
					index = index - hull.length;
				c1.set( new Line( hull[index], getNextPoint( hull, index ) ), hull );
				negatedVector.negate( c1.l1.v );
				index = GeomUtils.indexOfMaxpointAlongVector( negatedVector, hull );
				negatedVector.negate( c1.l1.getNormal() );
				// The Line keeps negatedVector itself and normalizes it. It is overwritten on the
				// next pass only after rect has been computed from it.
				c2.set( new Line( hull[index], negatedVector ), hull );

				rect.set( c1, c2 );
				double area = rect.area();
				// A strict comparison keeps the first of several equal areas.
				if ( area < minArea ) {
					// Coordinates are copied, because rect.set replaces its point references on
					// every pass.
					minAreaRect.set( rect );
					minArea = area;
				}
			}
			return new Point[] { minAreaRect.p1, minAreaRect.p2, minAreaRect.p3,
					minAreaRect.p4 };
		}
	}
	
	/**
	 * Returns longer segment of bounding box coordinates
	 */
	public static Point[] getLongerBoundingBoxSegment(Point[] boundingBox) {
		// Corners must be in order around the box. Ties go to edge 0-1. The returned points are
		// the box's own objects, not copies.
		if(boundingBox[0].distanceSquared(boundingBox[1]) >= boundingBox[1].distanceSquared(boundingBox[2])){
			return new Point[]{boundingBox[0], boundingBox[1]};
		}
		else {
			return new Point[]{boundingBox[1], boundingBox[2]};
		}
	}
	
	public static double getLongerBoundingBoxSegmentLength(Point[] boundingBox) {
		Point[] longer = getLongerBoundingBoxSegment( boundingBox );

		return longer[0].distance( longer[1] );
	}
	
	/**
	 * Returns shorter segment of bounding box coordinates
	 */
	public static Point[] getShorterBoundingBoxSegment(Point[] boundingBox) {
		// Ties go to edge 1-2, so a square's longer and shorter segments are different edges.
		if(boundingBox[0].distanceSquared(boundingBox[1]) < boundingBox[1].distanceSquared(boundingBox[2])){
			return new Point[]{boundingBox[0], boundingBox[1]};
		}
		else {
			return new Point[]{boundingBox[1], boundingBox[2]};
		}
	}

	public static double getShorterBoundingBoxSegmentLength(Point[] boundingBox) {
		Point[] shorter = getShorterBoundingBoxSegment( boundingBox );

		return shorter[0].distance( shorter[1] );
	}

	/**
	 * Extends a bounding boxes sides shorter side by shorter and longer side by longer
	 * @param boundingBox bounding box to expand
	 * @param shorter expansion on shorter side
	 * @param longer expansion on longer side
	 */
	public static void extendBoundingBox(Point[] boundingBox, double shorter, double longer) {

		// The box is changed in place, and each side grows by twice the given amount. For
		// (0,0),(4,0),(4,2),(0,2) with shorter 1 and longer 0.5 the result is
		// (-0.5,-1),(4.5,-1),(4.5,3),(-0.5,3).
		Vector3d dir1 = new Vector3d(), dir2 = new Vector3d();

		dir1.sub( boundingBox[1], boundingBox[0] );
		dir2.sub( boundingBox[2], boundingBox[1] );

		double dot1 = dir1.dot( dir1 );
		double dot2 = dir2.dot( dir2 );

		// A side with squared length of 0.0001 or less (length at most 0.01) leaves the box
		// untouched. When the sides are equal, dir2 gets the longer amount.
		if(dot1 > 0.0001 && dot2 > 0.0001){
			dir1.normalize();
			dir2.normalize();
			
			if(dot1 > dot2){
				dir1.scale(longer);
				dir2.scale(shorter);
			}
			else {
				dir2.scale(longer);
				dir1.scale(shorter);
			}
			
			boundingBox[0].sub(dir1);
			boundingBox[1].add(dir1);
			boundingBox[2].add(dir1);
			boundingBox[3].sub(dir1);
			
			boundingBox[0].sub(dir2);
			boundingBox[1].sub(dir2);
			boundingBox[2].add(dir2);
			boundingBox[3].add(dir2);
		}
	}
	
	public static Point[][] getShortSegmentsFromBoundingBox(Point[] bb)
	{
		Point[][] shortSegments = null;
		// For a square this returns edges 0-1 and 2-3, the same pair that
		// getLongSegmentsFromBoundingBox returns.
		if(bb[0].distanceSquared(bb[1]) > bb[1].distanceSquared(bb[2])){
			shortSegments = new Point[][] {{bb[1],bb[2]},{bb[3], bb[0]}};
		}
		else {
			shortSegments = new Point[][] {{bb[0],bb[1]},{bb[2], bb[3]}};
		}
		return shortSegments;
	}
	
	public static Point[][] getLongSegmentsFromBoundingBox(Point[] bb)
	{
		Point[][] longSegments = null;
		if(bb[0].distanceSquared(bb[1]) < bb[1].distanceSquared(bb[2])){
			longSegments = new Point[][] {{bb[1],bb[2]},{bb[3], bb[0]}};
		}
		else {
			longSegments = new Point[][] {{bb[0],bb[1]},{bb[2], bb[3]}};
		}
		return longSegments;
	}
	
	private static class Line {
		Point p; Vector3d v;
		
		static final TransformationMatrix normalTransform = new TransformationMatrix();
		
		Line( Point p1, Point p2 ) {
			normalTransform.setEuler( new Vector3d( 0,0,Math.PI/2.0 ) );
			set( p1, p2 );
		}
		
		Line( Point p1, Vector3d v ) {
			normalTransform.setEuler( new Vector3d( 0,0,Math.PI/2.0 ) );
			set( p1, v );
		}
		
		/**
		 * The given vector object is kept and normalized in place, so the caller's vector changes
		 * too. Coincident points give a zero vector that has no direction.
		 */
		void set( Point p1, Vector3d v ) {
			p = p1;
			this.v = v;
			v.normalize();
		}
		
		void set( Point p1, Point p2 ) {
			v = new Vector3d( p2 );
			v.sub( p1 );
			set( p1,v );	
		}
		
		double angle( Line l ) {
			// The angle is unsigned and lies in [0, π].
			return v.angle( l.v );
		}
		
		void rotate(TransformationMatrix t) {
			t.transform( v );
		}
		
		Vector3d getNormal() {
			// The direction is rotated +90° in xy and z is dropped. For example, (1,0,0) becomes
			// (0,1,0).
			return new Vector3d( -v.y, v.x, 0 );
		}
		
		Point intersection( Line l ) {
			Point p2 = new Point( p );
			p2.add( v );
			Point p4 = new Point( l.p );
			p4.add( l.v );
			
			return GeomUtils.lineLineIntersect(p,p2,l.p,p4)[0];
		}
	}
	
	private static class Caliper {
		Line l1; Line l2;
		
		Caliper( Line l1, Line l2 ) {
			this.l1 = l1; this.l2 = l2;
		}
		
		/**
		 * Sets this caliper based on a given edge orientation and the point furthest away from the line containing the edge
		 * @param l1 edge line
		 * @param points points searched for the one furthest along the edge normal
		 */
		void set( Line l1, Point[] points ) {
			// l2 keeps its Line and vector objects. Only its point moves, and its direction
			// becomes the opposite of l1.
			this.l1 = l1;
			
			Point maxPoint = (Point) GeomUtils.maxpointAlongVector( l1.getNormal(), points );

			l2.p = maxPoint;
			l2.v.negate( l1.v );
		}
	}
	
	
	private static class CaliperRectangle {
		Point p1; Point p2; Point p3; Point p4;
		
		CaliperRectangle() {
			p1 = new Point();
			p2 = new Point();
			p3 = new Point();
			p4 = new Point();
		}
		
		CaliperRectangle( Point p1, Point p2, Point p3, Point p4 ) {
			this.p1 = p1;
			this.p2 = p2;
			this.p3 = p3;
			this.p4 = p4;
		}
		
		/**
		 * The corners are taken consecutively around the rectangle, so p1-p2 and p1-p4 are
		 * adjacent sides.
		 */
		void set( Caliper c1, Caliper c2 ) {
			p1 = c1.l1.intersection( c2.l1 );
			p2 = c1.l1.intersection( c2.l2 );
			p3 = c1.l2.intersection( c2.l2 );
			p4 = c1.l2.intersection( c2.l1 );
		}
		
		void set( CaliperRectangle rect ) {
			p1.set( rect.p1 );
			p2.set( rect.p2 );
			p3.set( rect.p3 );
			p4.set( rect.p4 );
		}
		
		/**
		 * This assumes a rectangle, so adjacent sides 3 and 2 give an area of 6.
		 */
		double area() {
			double width = p1.distance( p2 );
			double depth = p1.distance( p4 );
			
			return width*depth;
		}
	}
	
	

}

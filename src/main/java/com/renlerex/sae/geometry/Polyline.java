package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.PointListProperty;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.geometry.IPlane;
import com.renlerex.sai.geometry.IPolyline;
import com.renlerex.sai.geometry.IVector;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Polyline entity whose points live in a PointListProperty, with integer style and weight
 * properties that both default to 1. Boolean operations go through java.awt.geom.Area, which works
 * in the xy plane.
 */
public class Polyline extends GEntity implements IPolyline {

	static final long serialVersionUID = 3227724065193376386L;

	public PointListProperty points = new PointListProperty(this);

	public IntegerProperty style = new IntegerProperty(this, 1);

	public IntegerProperty weight = new IntegerProperty(this, 1);

	public Polyline(Entity parent) {
		super(parent, "Polyline");

	}

	public Polyline(Entity parent, Point[] points) {
		this(parent);
		this.points.setValue(points);
	}

	/**
	 * @return	points as global coordinates
	 */
	public Point[] getGlobalPoints() {	
		Transform3D transform = new Transform3D( getGlobalTransformation() );
		Point[] oldPoints = points.getOuterCurve();
		if ( oldPoints != null ) {
			Point[] newPoints = new Point[oldPoints.length];
			for ( int i = 0; i < oldPoints.length; i++ ) {
				// Each point is copied before it is transformed, so the stored points keep their
				// local coordinates. A null outer curve returns null.
				newPoints[i] = new Point( oldPoints[i] );
				transform.transform( newPoints[i] );
			}
			return newPoints;
		}
		return null;
	}


	public double getVolume() {
		return 0;
	}

	public String getGeometryData() {

		Point[] points = this.points.getOuterCurve();
		// The format is "style weight count" followed by each point and a space. For example,
		// style 1, weight 1 and two points give "1 1 2 <p0> <p1> ", with a trailing space.
		String string = style.getValue() + " " + weight.getValue() + " "
			+ ( new Integer( points.length ) ).toString() + " ";
		for ( int i = 0; i < points.length; i++ )
				string = string + points[i].toString() + " ";
		return string;

	}

	/**
	 * Checks for clockwiseness
	 */
	public boolean isCounterclockwise() {
		Point[] pts = points.getOuterCurve();
		return isCounterclockwise( pts );
	}

	/**
	 * Checks for clockwiseness
	 */
	public static boolean isCounterclockwise( Point[] profile ) {
		// This sums the z part of the cross product of each pair of consecutive edges. For the
		// square (0,0),(1,0),(1,1),(0,1) each turn adds 1, so z = 4 and the result is true. An
		// empty array skips the loop and returns false, as do collinear points.
		double z = 0;

		int n = profile.length;

		for ( int i = 0; i < n; i++ ) {
			// The indices wrap, so the last two edges pair with the first edge and every vertex
			// turn is counted once.
			int j = (i +1) %n;
			int k = ( i + 2 ) % n;
			z +=  ( profile[j].x - profile[i].x ) * ( profile[k].y - profile[j].y );
			z -=  ( profile[j].y - profile[i].y ) * ( profile[k].x - profile[j].x );
		}
		return ( z > 0 ) ;
	}

	/**
	 * Method which reverses the points in the polygon if they are not counter clockwise.
	 */
	public static Point[] toCounterclockwise( Point[] profile ) {
		// Anything not strictly counterclockwise is reversed, including degenerate profiles where
		// z is 0. Otherwise the same array instance is returned.
		if ( ! isCounterclockwise( profile ) ) {
			int l = profile.length;
			Point[] pt2 = new Point[l];
			for ( int i = 0; i < l; i++ )
				pt2[l - i - 1] = profile[i];
			return pt2;
		}
		return profile;
	}

	/**
	 * Method which reverses the points in the polyline if they are not counter clockwise.
	 */
	public void toCounterclockwise() {
		Point[] pt = points.getOuterCurve();
		points.setValue( toCounterclockwise( pt ), true );
	}

	private Area toArea() {
		Point[] plpoints = points.getOuterCurve();
		return toArea( plpoints );
	}

	private static Area toArea( Point[] plpoints ) {
		return LayoutPlugin.polygonToArea( plpoints );
	}

	/**
	 * Returns polylines from an area geometry.
	 */
	public static Polyline[] areaToPolylines( Area area ) {
		if ( area == null)
		{
			return new Polyline[0];
		}

		//The array of doubles for the coordinates of the current segment
		double[] points = new double[6];

		//PathIterator for extracting actual segments (which should all be polygon)
		PathIterator pi = area.getPathIterator(new AffineTransform());

		//Temporary storage vector
		Vector tempstorage = new Vector();
		//The results vector
		Vector resultpolylines = new Vector();

		//Closing point variables
		Point closingpoint = new Point(0, 0, 0);
		Point last = new Point();

		//The point to be added to a new polyline
		Point addpoint;
		//temp var
		int type;

		// Only MOVETO, LINETO and CLOSE segments produce points. Quad and cubic segments are
		// skipped. A subpath with no SEG_CLOSE is dropped at the end.
		while (!pi.isDone()) {

			//Extract points
			type = pi.currentSegment(points);

			//If it is a close line segment close the polyline
			if (type == PathIterator.SEG_CLOSE)
			{
				//Close the line if it is not already closed
				if((last.x != closingpoint.x) || (last.y != closingpoint.y)){tempstorage.add(closingpoint);}

				//Extract the polyline from the Vector
				Enumeration tempstor_enum = tempstorage.elements();
				int numpoints = tempstorage.size();
				Point[] polypoints = new Point[numpoints];

				//Turn tempstorage Vector into array of points (polypoints)
				for (int i = 0; i < numpoints; i++)
				{
					polypoints[i] = (Point)tempstor_enum.nextElement();
				}

				//New vector with fresh values
				tempstorage = new Vector();

				//Construct the resulting polyline from points array
				Polyline resultpl = new Polyline(null, polypoints);

				//Add it
				resultpolylines.add(resultpl);
			}

			//If it is a Move or Line construct a new point from the array of doubles
			if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_MOVETO)
			{
				//Test if was a move segment
				if (type == PathIterator.SEG_MOVETO) closingpoint = new Point(points[0], points[1], 0);
				// Every point gets z = 0, because Area coordinates are 2D.
				addpoint = new Point(points[0], points[1], 0);

				//add it to the vector for now
				tempstorage.add(addpoint);

				//Set the 'last' point to this point for calucating closing segments
				//Trun into a point
				last = new Point(points[0], points[1], 0);
			}

			//Get next segment in iterator
			pi.next();
		}

		//return the vector in Polyline array form
		Polyline[] rpl = (Polyline[])resultpolylines.toArray(new Polyline[0]);
		return rpl;
	}

	/**
	 * The value of callEnumerator is never read. It only selects this overload, which returns raw
	 * point rings instead of Polylines.
	 */
	public static Point[][] areaToPolylines( Area area, boolean callEnumerator ) {
		if ( area == null) {
			return new Point[0][0];
		}

		//The array of doubles for the coordinates of the current segment
		double[] points = new double[6];

		//PathIterator for extracting actual segments (which should all be polygon)
		PathIterator pi = area.getPathIterator(new AffineTransform());

		//Temporary storage vector
		Vector tempstorage = new Vector();
		//The results vector
		Vector resultpolylines = new Vector();

		//Closing point variables
		Point closingpoint = new Point(0, 0, 0);
		Point last = new Point();

		//The point to be added to a new polyline
		Point addpoint;
		//temp var
		int type;

		while (!pi.isDone()) {

			//Extract points
			type = pi.currentSegment(points);

			//If it is a close line segment close the polyline
			if (type == PathIterator.SEG_CLOSE)
			{
				//Close the line if it is not already closed
				if((last.x != closingpoint.x) || (last.y != closingpoint.y)){tempstorage.add(closingpoint);}

				//Extract the polyline from the Vector
				Enumeration tempstor_enum = tempstorage.elements();
				int numpoints = tempstorage.size();
				Point[] polypoints = new Point[numpoints];

				//Turn tempstorage Vector into array of points (polypoints)
				for (int i = 0; i < numpoints; i++)
				{
					polypoints[i] = (Point)tempstor_enum.nextElement();
				}

				//New vector with fresh values
				tempstorage = new Vector();

				resultpolylines.add(polypoints);
			}

			//If it is a Move or Line construct a new point from the array of doubles
			if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_MOVETO)
			{
				//Test if was a move segment
				if (type == PathIterator.SEG_MOVETO) closingpoint = new Point(points[0], points[1], 0);
				addpoint = new Point(points[0], points[1], 0);

				//add it to the vector for now
				tempstorage.add(addpoint);

				//Set the 'last' point to this point for calucating closing segments
				//Trun into a point
				last = new Point(points[0], points[1], 0);
			}

			//Get next segment in iterator
			pi.next();
		}

		//return the vector as an array of point arrays
		Point[][] rpl = (Point[][])resultpolylines.toArray(new Point[0][0]);

		return rpl;
	}

	/**
	 * A union can return several rings, since disjoint pieces and holes come out of Area as
	 * separate subpaths.
	 */
	public Polyline[] add(Polyline pl) {
		Area tmp = toArea();

		tmp.add(pl.toArea());

		return areaToPolylines(tmp);
	}

	/**
	 * An empty array means nothing is left after the subtraction.
	 */
	public Polyline[] subtract(Polyline pl) {
		Area tmp = toArea();
		tmp.subtract(pl.toArea());
		return areaToPolylines(tmp);
	}

	public Polyline[] intersect(Polyline pl) {
		Area tmp = toArea();
		tmp.intersect( pl.toArea() );
		return areaToPolylines(tmp);
	}

	public static Point[][] subtract(Point[] p1, Point[] p2) {
		Area tmp = toArea( p1 );
		tmp.subtract( toArea( p2 ) );

		return areaToPolylines(tmp, true);
	}

	public static Point[][] intersect(Point[] p1, Point[] p2) {
		Area tmp = toArea( p1 );
		tmp.intersect( toArea( p2 ) );

		return areaToPolylines(tmp, true);
	}

	public static Point[][] add(Point[] p1, Point[] p2) {
		Area tmp = toArea( p1);

		tmp.add(toArea(p2));

		return areaToPolylines(tmp, true);
	}

	/**
	 * oldArea is changed in place and returned. A null oldArea starts empty, so the result is
	 * empty.
	 */
	public static Area subtractFromArea(Area oldArea, Polyline pl) {
		if ( oldArea == null )
			oldArea = new Area();
		oldArea.subtract( pl.toArea() );
		return oldArea;
	}

	/**
	 * Method which calculates the dot product of two tuples.
	 */
	public static double dot(Tuple3d A, Tuple3d B) {
		return ( A.x*B.x + A.y*B.y + A.z*B.z );
	}

	/**
	 * {@inheritDoc}
	 */
	public IVector[] getPoints() {
		return points.getOuterCurve();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPoints( final IVector[] pts ) {
		// Every element must be a Point, or System.arraycopy throws ArrayStoreException.
		Point[] dst = new Point[pts.length];
		System.arraycopy( pts, 0, dst, 0, pts.length );
		points.setValue( dst );
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPlanar() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public IPlane getHyperPlane() {
		return null;
	}

	/**
	 * Method for projecting this polyline to a plane
	 * @param normal normal of the plane
	 * @param k dot product of the normal with any point on the plane
	 */
	public void projectToPlane(Vector3d normal, double k)
	{
		// This solves Ax + By + Cz = k for z and keeps x and y. The points are changed in place.
		// For example, normal (0,0,2) and k = 4 give z = 2. C must be nonzero, since a vertical
		// plane divides by zero.
		Point[] plinepoints = points.getOuterCurve();


		double A = normal.x;
		double B = normal.y;
		double C = normal.z;

		//Recalc Z for all points not on the plane
		for (int i = 0; i < plinepoints.length; i++)
		{
			// The exact comparison only skips points that lie on the plane to the last bit.
			// Near-plane points are recomputed, which has no visible effect.
			if (dot(plinepoints[i], normal) != k)
			{
				plinepoints[i].z = (k - A*plinepoints[i].x - B*plinepoints[i].y)/C;
			}


		}

		//Store the projected points
		points.setValue(plinepoints);
	}

	/**
	 * oldArea is changed in place and returned. A null oldArea starts empty, so the result is just
	 * pl.
	 */
	public static Area addToArea(Area oldArea, Polyline pl)
	{
		 if ( oldArea == null )
		 {
			 oldArea = new Area();
		 }
		 oldArea.add( pl.toArea() );
		 return oldArea;
	 }

	/**
	 * printing
	 */
	public String pprint() {
		// Output looks like "((1 2 3) (4 5 6) )", with a space before the closing bracket.
		String str = new String("(");
		Point[] points = this.points.getOuterCurve();
		for ( int i = 0; i < points.length; i++ )
			str += printPoint( points[i] ) + " ";
		return str + ")";
	}

	static public String printPoint( Tuple3d vect ) {

		// Math.round rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2.
		return new String( "(" + Math.round( vect.x ) + " " + Math.round( vect.y ) + " " + Math.round( vect.z ) + ")" );

	}

	public boolean isSimilar( Object object ) {
		return false;
	}

	/**
	 * Not implemented; prints a warning and returns zero.
	 */
	protected long calculateGeometryHashValue() {
		System.out.println("Warning: Implementation of getGeometryHashValue function missing.");
		return 0;
	}

	/**
	 * Returns true.
	 */
	 public boolean isValid() {
		 return true;
	 }

	 protected GeometryArray createGeometryArray() {
         throw new RuntimeException( "getGeometryArray not yet implemented in" +
 				this.getClass() );
	 }

	}

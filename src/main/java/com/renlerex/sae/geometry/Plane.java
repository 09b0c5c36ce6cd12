/*
 * Represents an infinite plane as a normal plus a point on it, and moves points onto that plane
 * either perpendicularly or along a given direction. The constructors and setters fill the same
 * two Point objects component by component, so every later projection sees the latest values.
 * getNormal and getLocation return these fields themselves, so changing a returned object changes
 * the plane.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.ICurve;
import com.renlerex.sai.geometry.IPlane;
import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.geometry.IVector;
import com.renlerex.sai.pmi.IObject;

import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Plane implements IPlane
{

	static final long serialVersionUID = -8111117894331667403L;
	// plane as point and normal
	private final Point normal;
	private final Point location;

	public Plane( )
	{
		normal = new Point( 0, 0, 1 );
		location = new Point( 0, 0, 0 );

	}

	/**
	 * Tries consecutive triples (i, i+1, i+2) and keeps the first whose edge vectors have a cross
	 * product with squared length above 1e-4. That point i becomes the location and the normalized
	 * cross product becomes the normal. Example: (0,0,0),(1,0,0),(0,1,0) gives v1=(-1,1,0),
	 * v2=(-1,0,0) and normal (0,0,1). Only consecutive triples are tried.
	 */
	public Plane( Tuple3d [] points ) throws java.lang.IllegalArgumentException
	{
		location = new Point( );
		normal = new Point( );

		if ( points.length > 2 )
		{
			int i = 0, j = 1, k = 2;
			Vector3d v1 = new Vector3d( );
			Vector3d v2 = new Vector3d( );
			Vector3d v3 = new Vector3d( );
			// try to find three points that constitute a plane
			for ( ; k < points.length; i++, j++, k++ )
			{
				v1.sub( points [k], points [j] );
				v2.sub( points [i], points [j] );
				v3.cross( v1, v2 );
				if ( v3.dot( v3 ) > 1e-4 )
				{
					// result is valid
					v3.normalize( );
					location.set( points [i] );
					normal.set( v3 );
					break;
				}
			}
			// k reaches the array length only when no triple passed, because a hit breaks out of
			// the loop first.
			if ( k == points.length )
				throw new java.lang.IllegalArgumentException( "Points don't define a plane" );
		}
		else
			throw new java.lang.IllegalArgumentException( "Less than three points don't define a plane" );

	}

	public Plane( Tuple3d normal, Tuple3d location )
	{
		this.normal = new Point( normal );
		this.location = new Point( location );
	}

	/**
	 * The fields must exist before set runs, because set writes into them instead of replacing
	 * them.
	 */
	public Plane( ITransform transform )
	{
		normal = new Point( );
		location = new Point( );

		this.set( transform );
	}

	/**
	 * Shifts each point in place by the normal scaled by n·(p - location), its signed offset from
	 * the plane; this gives the perpendicular foot only when the normal has unit length.
	 */
	public void projectToPlane( Tuple3d [] points )
	{
		Vector3d planeN = new Vector3d( );
		Vector3d locToPt = new Vector3d( );

		for ( int i = 0; i < points.length; i++ )
		{
			planeN.set( normal );

			// the scale value of location->point vector on the normal or
			// distance
			locToPt.sub( points [i], location );
			planeN.scale( planeN.dot( locToPt ) );

			points [i].sub( planeN );

		}
	}

	/**
	 * Slides each point along projectDir by d·(n·(p-location))/(n·d). Example: n=(0,0,1), location
	 * at the origin, p=(1,1,2), d=(0,1,1) gives a scale of 2, so p becomes (1,-1,0).
	 */
	public void projectToPlane( Tuple3d [] points, Tuple3d projectDir )
	{
		Vector3d planeN = new Vector3d( normal );
		Vector3d locToPt = new Vector3d( );
		Vector3d projectV = new Vector3d( );

		double dot1;
		double dot2;

		for ( int i = 0; i < points.length; i++ )
		{
			locToPt.sub( points [i], location );
			projectV.set( projectDir );

			dot1 = planeN.dot( projectV );
			// A direction within 0.001 of parallel to the plane cannot reach it, so the point
			// stays where it is.
			if ( Math.abs( dot1 ) > 0.001 )
			{
				dot2 = planeN.dot( locToPt );
				// A point already within 0.001 of the plane, measured along the normal, is not
				// moved.
				if ( Math.abs( dot2 ) > 0.001 )
				{
					projectV.scale( dot2 / dot1 );
					points [i].sub( projectV );
				}
			}

		}
	}

	public void projectToPlane( Tuple3f [] points, Tuple3f projectDir )
	{
		Vector3f planeN = new Vector3f( normal );
		Vector3f locToPt = new Vector3f( );
		Vector3f projectV = new Vector3f( );
		Vector3f locationF = new Vector3f( (float)location.x, (float)location.y, (float)location.z );

		float dot1;
		float dot2;

		for ( int i = 0; i < points.length; i++ )
		{
			locToPt.sub( points [i], locationF );
			projectV.set( projectDir );

			dot1 = planeN.dot( projectV );
			if ( Math.abs( dot1 ) > 0.001 )
			{
				dot2 = planeN.dot( locToPt );
				if ( Math.abs( dot2 ) > 0.001 )
				{
					projectV.scale( dot2 / dot1 );
					points [i].sub( projectV );
				}
			}

		}
	}

	/**
	 * True when z = 0 lies within 1e-3 of the location and the normal's x and y are each below
	 * 1e-3, whichever sign its z has.
	 */
	public boolean isXYPlane( )
	{
		return Math.abs( location.z ) < 1e-3 && Math.abs( normal.x ) < 1e-3 && Math.abs( normal.y ) < 1e-3;
	}

	@Override
	public IVector getNormal( )
	{
		return normal;
	}

	@Override
	public void setTransform( ITransform tr )
	{
	}

	/**
	 * The components are copied as given, without normalizing, which affects
	 * projectToPlane(Tuple3d[]).
	 */
	public void setNormal( IVector normal )
	{
		this.normal.x = normal.x( );
		this.normal.y = normal.y( );
		this.normal.z = normal.z( );
	}

	public void setLocation( IVector location )
	{
		this.location.x = location.x( );
		this.location.y = location.y( );
		this.location.z = location.z( );
	}

	public void set( IVector normal, IVector location )
	{
		this.normal.x = normal.x( );
		this.normal.y = normal.y( );
		this.normal.z = normal.z( );

		this.location.x = location.x( );
		this.location.y = location.y( );
		this.location.z = location.z( );
	}

	/**
	 * The transform's axis becomes the normal and its translation becomes the location.
	 */
	public void set( ITransform planeCs )
	{
		IVector axis = planeCs.getAxis( );
		IVector trans = planeCs.getTranslation( );
		set( axis, trans );
	}

	@Override
	public IVector getLocation( )
	{
		return location;
	}

	@Override
	public IObject getObjectParent( )
	{
		return null;
	}

	public ICurve getXYProjection( )
	{
		return null;
	}

	@Override
	public ITransform getTransform( )
	{
		TransformationMatrix tr = new TransformationMatrix( SolidOps.createTransform( location, normal ) );
		return tr;
	}
}

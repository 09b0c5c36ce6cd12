/*
 * Holds a planar polygon as an outer contour array plus an optional raw list of hole contours,
 * each a Point array. The arrays and the list are stored by reference, not copied. The holes list
 * stays null until a hole is added or a list is set, so the hole accessors check for null. The
 * area is the outer area minus the area of every hole.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.ICurve;
import com.renlerex.sai.geometry.IPolygon;
import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.geometry.IVector;
import com.renlerex.sai.pmi.IObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Polygon implements Serializable, IPolygon
{
	protected Point [] outer;
	protected List holes;
	static final long serialVersionUID = 2963701249045638610L;

	public Polygon( )
	{
	}

	public Polygon( Point [] outerContour )
	{
		this.outer = outerContour;
	}

	public Polygon( Point [] outerContour, List holes )
	{
		this.outer = outerContour;
		this.holes = holes;
	}

	public Point [] getOuterContour( )
	{
		return outer;
	}

	@Override
	public IVector [] getVertices( )
	{
		return outer;
	}

	/**
	 * Example: an outer area of 10 with holes of 2 and 3 returns 5.
	 */
	@Override
	public double getArea( )
	{
		double area = GeomUtils.polygonArea( outer );
		if ( holes == null || holes.size( ) == 0 )
			return area;

		Iterator it = holes.iterator( );
		while ( it.hasNext( ) )
		{
			Point [] hole = (Point [])it.next( );
			area -= GeomUtils.polygonArea( hole );
		}
		return area;
	}

	@Override
	public IObject getObjectParent( )
	{
		return null;
	}

	@Override
	public ITransform getTransform( )
	{
		return null;
	}

	public ICurve getXYProjection( )
	{
		return null;
	}

	@Override
	public IVector getNormal( )
	{
		return null;
	}

	public void setOuterContour( Point [] outerContour )
	{
		this.outer = outerContour;
	}

	/**
	 * Copies the element references into a new Point array; any element that is not a Point makes
	 * arraycopy throw ArrayStoreException.
	 */
	@Override
	public void setVertices( IVector vertices [] )
	{
		Point [] outer = new Point [vertices.length];
		System.arraycopy( vertices, 0, outer, 0, vertices.length );
		setOuterContour( outer );
	}

	@Override
	public void setTransform( ITransform transform )
	{
	}

	public boolean hasHoles( )
	{
		if ( holes == null || holes.size( ) == 0 )
			return false;
		else
			return true;
	}

	public int getNumHoles( )
	{
		if ( holes == null )
			return 0;
		else
			return holes.size( );
	}

	@Override
	public List getHoles( )
	{
		return holes;
	}

	@Override
	public void setHoles( List l )
	{
		this.holes = l;
	}

	public void addHole( Point [] hole )
	{
		if ( this.holes == null )
			this.holes = new Vector( );
		this.holes.add( hole );
	}

	/**
	 * Needs a non-null hole list and an index in range; the element is cast to Point[].
	 */
	public Point [] getHole( int index )
	{
		return (Point [])holes.get( index );
	}

	@Override
	public IVector getLocation( )
	{
		return new Point( 0.0, 0.0, 0.0 );
	}

	public void clearHoles( )
	{
		this.holes = null;
	}

	/**
	 * Needs at least three outer points and at least three points in every hole; a null hole list
	 * counts as having no holes.
	 */
	public boolean isValid( )
	{
		if ( outer.length < 3 )
			return false;
		if ( holes == null )
			return true;

		for ( int i = 0; i < holes.size( ); i++ )
			if ( ( (Point [])holes.get( i ) ).length < 3 )
				return false;

		return true;

	}
}

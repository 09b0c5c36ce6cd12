package com.renlerex.sae.redox;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IPointListCalculator;
import com.renlerex.sai.pmi.IValueCalculator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.media.j3d.Transform3D;

/**
 * <class>PointListProperty</class> implements property class to point lists.
 * It is used to store profiles of elements.
 */
public class PointListProperty
	extends Property
{
	/** nudge */
	static final long serialVersionUID = 2500010844412784223L;

	/**
	 * Standard constructor
	 * @param parent Entity this Property is attached to.
	 */
	public PointListProperty( Entity parent )
	{
		super( parent );
	}


	/**
	 * Constructor with Point[]
	 *
	 * @param parent Entity this Property is attached to.
	 * @param pPoints the Point[] value to be set.
	 */
	public PointListProperty( Entity parent, Point pPoints[] )
	{
		super( parent );
		
		setValue(pPoints);
	}

	/**
	 * Constructor for parsing XML input that may contain
	 * unknown values.
	 *
	 * @param parent Entity this Property is attached to.
	 * @param value value String.
	 */
	public PointListProperty( Entity parent, String value )
	{
		super( parent, value  );
	}


	/**
	 * Constructor for importing
	 * adds first point to property
	 *
	 * @param parent Entity this Property is attached to.
	 * @param pPoint the first point
	 */
	public PointListProperty( Entity parent, Point pPoint )
	{
		super( parent );

        Vector<Point> vValue = new Vector<Point>(1);
        vValue.addElement( pPoint );
		setValuePrimitive(vValue);
	}

	/**
	 * getPointListValue
	 *
	 * @param pTransform the transformation matrix to be applied to the Point[].
	 * @return Point[]
	 */
	public Point[] getPointListValue( Transform3D pTransform )
	{
		Point pPoints[] = getOuterCurve();

		for (int iIndex= 0;  iIndex < pPoints.length;  iIndex++)
		{
			pPoints[iIndex] = new Point(pPoints[iIndex]); // prevent cascading transforms to propagate to the actual coordinates
			pTransform.transform(pPoints[iIndex]);
		}

		return pPoints;
	}

	/**
	 * getOuterCurve
	 *
	 * @return	the points of the list
	 */
	public Point[] getOuterCurve()
	{
		Collection<Point> vPoints = (Collection<Point>) getValue();
		Point[] pPoints;

		if (value != null)
		{
			pPoints = vPoints.toArray(new Point[vPoints.size()]);
		} else {
			pPoints = new Point[0];
		}
		return pPoints;
	}
	
	public void setValue(Point[] newValue)
	{
		setValue(Arrays.asList(newValue), false);
	}


	/**
	 * Vector version of setValue method.
	 *
	 * @param newValue new Value.
	 */
	public void setValue(Vector newValue)
	{
		setValue(newValue, false);
	}

	
	public void setValue(Point[] newValue, boolean userSetting)
	{
		setValue(Arrays.asList(newValue), userSetting);
	}

	
	/**
	 * Vector version of setValue method visible to receive calls from setValue(Object).
	 *
	 * @param newValue new Value.
	 */
	public void setValue(Vector newValue, boolean userSetting)
	{
	    setValue((Object) newValue, userSetting);
	}


	
	/**
	 * Sets the value for this Property, used when reading attribute values from
	 * the document and when the value is set by access application.
	 *
	 * @param newValue new Value.
	 */
	@Override
	protected void setValue(Object newValue, boolean userSetting)
	{
	    setValuePrimitive( newValue, userSetting);
	}
	

	/**
	 * addPoint
	 * adds a point to the end of the point list
	 */
	public void addPoint(Point pPoint)
	{
		Vector<Point> value;
		if (this.value instanceof Vector)
		{
			value = (Vector<Point>) this.value;
		} else {
			value = new Vector<Point>();
			if (this.value != null)
			{
				value.addAll( (Collection<Point>) this.value );
			}
			this.value = value;
		}
		value.add( pPoint );
		propagateChange();
	}

	/**
	 * Calculates the value of the PointListProperty as a list of points.
	 * @param pFlattener calculator of the value.
	 * @return list of points calculated for the parent Component.
	 */
	@Override
	protected Object calculateValue( IValueCalculator pFlattener )
	{
		Point pPoints[] = ((IPointListCalculator)pFlattener).calculateValue( (IComponent) getParent() );
		return Arrays.asList(pPoints);
	}

	/**
	 * Sets the calculator for this Property.
	 *
	 * @param pProfileCalculator value calculator.
	 */
	public void setPointListCalculator( IPointListCalculator pProfileCalculator )
	{
		super.setCalculator( pProfileCalculator );
	}

}

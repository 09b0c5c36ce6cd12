package com.renlerex.sae.redox;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sai.pmi.IValueCalculator;

/**
 * <class>PointProperty</class> implements property class to points.
 * It is used to store points of point centric elements.
 *
 * @see Point
 */
class PointProperty
	extends Property
{
	static final long serialVersionUID = -3282875083069793133L;

	
	/**
	 * Standard constructor
	 *
	 * @param parent Entity this Property is attached to.
	 */
	public PointProperty( Entity parent )
	{
		super( parent );
	}


	/**
	 * Constructor with point string.
	 * @param parent Entity this Property is attached to.
	 * @param value point as a String.
	 */
	public PointProperty( Entity parent, String value )
	{
		super( parent, new Point( value ) );
	}
	/**
	 * Constructor with point.
	 *
	 * @param parent Entity this Property is attached to.
	 * @param value Point object value.
	 */
	public PointProperty( Entity parent, Point value )
	{
		super( parent );

		setValue(value);
	}

	/**
	 * Constructor with point.
	 *
	 * @param parent Entity this Property is attached to.
	 * @param x x coordinate.
	 * @param y y coordinate.
	 * @param z z coordinate.
	 */
	public PointProperty( Entity parent, double x, double y, double z )
	{
		super( parent );
		Point pPoint = new Point( x, y, z );
		setValuePrimitive(pPoint);
	}


	/**
	 * GetPoint
	 *
	 * @return the value
	 */
	public Point getPointValue()
	{
		return (Point)getValue();
	}


	public void setValue(Point newValue, boolean userSetting)
	{
		setValue( (Object) newValue, userSetting);
	}

	public void setValue(double x, double y, double z, boolean userSetting)
	{
		Point _val = new Point(x, y, z);
		setValue(_val, userSetting);
	}

	public void setValue(Point newValue)
	{
		setValue(newValue, false);
	}

	public void setValue(double x, double y, double z)
	{
		setValue(x, y, z, false);
	}

	
	/**
	 * Sets the value for this Property, used when reading attribute values from
	 * the document and when the value is set by access application.
	 *
	 */
	@Override
	protected void setValue(Object object, boolean userSetting)
	{
	    super.setValuePrimitive( object, userSetting);
	}

	/**
	 * Calculating the value of a PointProperty is not supported.
	 * @param pFlattener calculator of the value.
	 * @throws UnsupportedOperationException always.
	 */
	@Override
    protected Object calculateValue(IValueCalculator pFlattener)
	{
		throw new UnsupportedOperationException( "trying to calculate value of PointProperty" ); //$NON-NLS-1$
	}
}

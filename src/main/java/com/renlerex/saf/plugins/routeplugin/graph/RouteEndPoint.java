package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sai.pmi.IComponent;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * 
 * Points marking the ends of routes, RoutePoints that act as start or end points.
 */
public class RouteEndPoint extends RoutePoint
{
	static final long serialVersionUID = 5107342764881543317L;	

	/** EndPoint is other than one of the defined types */
	public static final int UNDEFINED = 0;
	/** EndPoint is door or door opening */
	public static final int DOOR = 1;
	/** EndPoint is stair */
	public static final int STAIR = 2;
	/** EndPoint is ramp */
	public static final int RAMP = 3;
	/** EndPoint is a space used for vertical routing */
	public static final int ELEVATOR = 4;
	/** EndPoint is in corner of space */
	public static final int CORNER = 5;
	
	/** Component this point is the starting point for */
	private final IComponent component;
	/** Direction for searching edges/spaces. Null if not used. */
	private final Vector3d direction;
	/** Point type, one of UNDEFINED, DOOR, STAIR, RAMP,
	 *  ELEVATOR, or CORNER.
	 */
	private int type;

	/**
	 * Creates a new route end point.
	 * @param component Component this point leads to and from
	 * @param location Point location
	 * @param direction Direction for searching edges/spaces
	 * @param type Type of the end point, such as DOOR or STAIR.
	 * @see #UNDEFINED
	 * @see #DOOR
	 * @see #STAIR
	 * @see #RAMP
	 * @see #ELEVATOR
	 * @see #CORNER
	 */
	public RouteEndPoint(IComponent component, Point3d location,
			Vector3d direction, int type)
	{		
		this.component = component;
		this.direction = direction;
		// Not final because getType may replace UNDEFINED with a derived type.
		this.type = type;
		// Only this constructor sets the location.
		this.set(location);
	}
	
	public RouteEndPoint(IComponent component, Vector3d direction, int type)
	{
		this.component = component;
		this.direction = direction;
		this.type = type;
	}
	
	public RouteEndPoint(IComponent component, Vector3d direction)
	{
		this.component = component;
		this.direction = direction;
		this.type = UNDEFINED;
	}

	public IComponent getComponent()
	{
		return component;
	}

	/**
	 * @return the Direction for searching edges/spaces. Maybe null.
	 */
	public Vector3d getDirection()
	{
		return direction;
	}
	
	public int getType()
	{
		// Derived once from the component class and stored. Doors and openings are tested first, a
		// space maps to ELEVATOR, and CORNER is never derived. A null component, or one matching
		// none of these, stays UNDEFINED and is checked again on each call.
		if (type == UNDEFINED)
		{
			if (component instanceof SDoor || component instanceof SOpening)
			{
				type = DOOR;
			}
			else if (component instanceof SStair)
			{
				type = STAIR;
			}
			else if (component instanceof SRamp)
			{
				type = RAMP;
			}
			else if (component instanceof SSpace)
			{
				type = ELEVATOR;
			}
		}
		return type;
	}	
	
	@Override
	public boolean isDeleted()
	{
		// A point without a component is never reported as deleted.
		return (component != null && component.isDeleted());
	}
}

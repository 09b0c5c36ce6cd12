/*
 * Models a cylinder whose radius and height are DoubleProperty values, both defaulting to 1, with
 * its base circle centred at the local origin and its axis along +z. createGeometryArray builds
 * the renderable mesh by extruding a 30-segment circle from z = 0 up to the height, and getVolume
 * returns pi times radius squared times height. geometryEquals compares the two property values.
 * Both setters call resetGeometryHashValue after storing the new value.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.sai.geometry.IBrep;
import com.renlerex.sai.geometry.ICylinder;
import com.renlerex.sai.geometry.IVector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

public class Cylinder extends GEntity implements ICylinder
{
	static final long serialVersionUID = -6825169909262841716L;
	
	/**
	 * the radius of the cylinder. defines the length of the circle surface. 
	 * default value is 1
	 */
	public DoubleProperty radius = new DoubleProperty(this, 1.0);
	
	/**
	 * the height of the cylinder. defines the length of the surface along the z-axis.
	 * default value is 1
	 */
	public DoubleProperty z = new DoubleProperty(this, 1.0);
	
	public Cylinder(Entity parent)
	{
		super(parent, "Cylinder");
	}

	public Transform3D getJ3dTransform()
	{
		// Wraps the entity's global transformation in a TransformationMatrix so it can be handed
		// to the Java3D Transform3D constructor.
		TransformationMatrix trans = new TransformationMatrix(getGlobalTransformation());
		return new Transform3D(trans);
	}
	/**
	 * @see com.renlerex.sae.geometry.GEntity.createGeometryArray()
	 */
	protected GeometryArray createGeometryArray()
	{
		// Number of segments in the circle outline; each step turns by 2*PI/30, which is 12
		// degrees.
		int flatness = 30;

		// Holds 31 points: the 30 ring points plus a repeat of the first, so the outline ends
		// where it starts.
		Point3d[] shape = new Point3d[flatness + 1]; // outer ring + closure point
        Point3d[] route = new Point3d[2];
        Vector2d[] scales = new Vector2d[2];
        AxisAngle4d[] orientations = new AxisAngle4d[2];
        
        double angleIncrement = Math.PI * 2.0 / flatness;
        double r = radius.getDoubleValue();
        double angle = 0;
        
        for (int i=0; i < flatness; i++)
        {
        	// Using sin for x and cos for y puts the first point at (0, r, 0); with r = 2 the
        	// second point is about (0.416, 1.956, 0).
        	Point3d p = new Point3d(Math.sin(angle)*r, Math.cos(angle)*r, 0.0);
        	shape[i] = p;
        	angle += angleIncrement;
        }
        
        // A new point with the same coordinates closes the ring without sharing the object held in
        // shape[0].
        shape[flatness] = new Point3d(shape[0]);
        
        route[0] = new Point3d(0.0, 0.0, 0.0);
        // The route runs from the base at the origin straight up to the current height, so the
        // ring is swept along +z.
        route[1] = new Point3d(0.0, 0.0, z.getDoubleValue());
        
        orientations[0] = new AxisAngle4d();
        orientations[1] = new AxisAngle4d();
        
        scales[0] = new Vector2d(1.0, 1.0);
        scales[1] = new Vector2d(1.0, 1.0);
        
        GeometryArray ga = GeometryFactory.getInstance().createExtrusion(shape, null, route);
        return ga;
	}

	/**
	 * @see com.renlerex.sai.geometry.IDimensionalShape.getVolume()
	 */
	public double getVolume()
	{
		double r = radius.getDoubleValue();
		double h = z.getDoubleValue();
		
		// Builds pi*r*r*h from the current values, for example r = 2 and h = 3 gives about 37.70.
		// That product is passed to the cubic-millimetre unit's getInternalValue, and its result
		// is what gets returned.
		return VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(Math.pow(r,2) * Math.PI * h);
	}
	
	/**
	 * @see com.renlerex.sai.geometry.IDimensionalShape.getGeometryData()
	 */
	public String getGeometryData()
	{
		// Writes the radius and then the height, separated by a single space.
		return String.valueOf(radius.getValue()) + " " + String.valueOf(z.getValue());
	}

	public double getHeight()
	{
		return z.getDoubleValue();
	}

	/**
	 * @see com.renlerex.sai.geometry.ICylinder.getBaseRadius()
	 */
	public double getBaseRadius()
	{
		return radius.getDoubleValue();
	}

	/**
	 * @see com.renlerex.sai.geometry.ICylinder.setBaseRadius()
	 */
	public void setBaseRadius(double radius)
	{
		this.radius.setValue(radius);
		// Called after the value changes, so any stored geometry hash is reset.
		resetGeometryHashValue();
	}

	public void setHeight(double height)
	{
		// Unlike setBaseRadius, this passes true as a second argument to setValue.
		z.setValue(height, true);
		resetGeometryHashValue();
	}
	
	/**
	 * @see com.renlerex.sai.geometry.ISweptSolid.setDirection()
	 */
	public void setDirection(IVector direction)
	{
		// TODO: Implement
	}
	
	/**
	 * @see com.renlerex.sai.geometry.ISweptSolid.getDirection()
	 */
	public IVector getDirection()
	{
		// TODO: Implement
		return new Point(0.0, 0.0, 1.0);
	}
	
	/**
	 * @see com.renlerex.sai.geometry.ISweptSolid.getBaseCenter()
	 */
	public IVector getBaseCenter()
	{
		// The base centre is always the local origin, which matches the start of the extrusion
		// route.
		return new Point(0.0, 0.0, 0.0);
	}
	
	/**
	 * @see com.renlerex.sai.geometry.ISweptSolid.setBaseCenter()
	 */
	public void setBaseCenter(IVector center)
	{
		// TODO: Implement
	}

	/**
	 * @see com.renlerex.sae.geometry.GEntity.isSimilar()
	 */
	public boolean isSimilar(Object object)
	{
		// TODO: Implement
		return false;
	}
	/**
	 * @see GEntity#getGeometryHashValue()
	 */
	protected long calculateGeometryHashValue()
	{
		System.out.println("Warning: Implementation of getGeometryHashValue function missing.");
		return 0;
	}
	/**
	 * @see GEntity#geometryEquals()
	 */
	public boolean geometryEquals(GEntity other)
	{
		if (!super.geometryEquals(other)) return false; 
		// When both entities are deleted they count as equal without comparing radius or height.
		if (isDeleted() && other.isDeleted()) return true;
		final Cylinder cylinder = (Cylinder) other;
		// Radius and height must both match through objectsEqual, and height is only checked once
		// the radius matches.
		if (!objectsEqual(radius.getValue(),cylinder.radius.getValue())) return false;
		if (!objectsEqual(z.getValue(),cylinder.z.getValue())) return false;
		return true;
	}

	/**
	 * @see com.renlerex.sai.geometry.IDimensionalShape.getBrep()
	 */
	public IBrep getBrep()
	{
		// TODO: Implement
		return null;
	}

	/**
	 * @see com.renlerex.sai.geometry.IDimensionalShape.isValid()
	 */
	public boolean isValid()
	{
		// TODO: Implement
		return true;
	}
}

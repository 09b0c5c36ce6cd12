/*
 * Models a rectangular box solid whose three dimensions are held in properties owned by the box.
 * Its geometry is made by extruding an XY rectangle centred on the origin along Z. The same
 * dimensions feed the volume, a geometry hash chained through GeometryCache, the equality test and
 * a space-separated text form. setDimensions clears the stored hash so it is worked out again from
 * the new values.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.sai.geometry.IBox;
import com.renlerex.sai.geometry.IBrep;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;

public class Box extends GEntity implements IBox
{
    static final long serialVersionUID = 2654211700027597102L;

    public DoubleProperty x = new DoubleProperty(this);

    public DoubleProperty y = new DoubleProperty(this);

    public DoubleProperty z = new DoubleProperty(this);

    public Box(Entity aOwner)
    {
        super(aOwner, "Box");
    }

    public Box(Entity aOwner, CoordinateSystem aOrigin)
    {
        super(aOwner, aOrigin, "Box");
    }

    @Override
    protected GeometryArray createGeometryArray()
    {
        // The profile holds the four rectangle corners plus a copy of the first corner, which
        // closes the outline. It is centred on the origin, so each half-extent is half the
        // dimension. For x=10, y=4, z=3 the corners are (±5, ±2, 0) and the route runs from
        // (0,0,0) to (0,0,3), so the box spans 0 to 3 in Z rather than being centred there.
        final Point3d[] profile = new Point3d[5];
        final Point3d[] route = new Point3d[2];
        final double xv = x.getDoubleValue() / 2.0;
        final double yv = y.getDoubleValue() / 2.0;
        final double zv = z.getDoubleValue();

        profile[0] = new Point3d(-xv, -yv, 0.0);
        profile[1] = new Point3d(xv, -yv, 0.0);
        profile[2] = new Point3d(xv, yv, 0.0);
        profile[3] = new Point3d(-xv, yv, 0.0);
        profile[4] = new Point3d(profile[0]);

        route[0] = new Point3d(0.0, 0.0, 0.0);
        route[1] = new Point3d(0.0, 0.0, zv);

        GeometryArray ga =
            GeometryFactory.getInstance().createExtrusion(profile, null, route);

        return ga;
    }

    @Override
    public double getVolume()
    {
        // Multiplies the raw dimensions, treats the product as cubic millimetres and converts it
        // to the internal volume unit; 10×4×3 gives 120 before conversion.
        double v = x.getDoubleValue() * y.getDoubleValue() * z.getDoubleValue();

        v = VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(v);

        return v;
    }

    @Override
    public void setDimensions(double aXdim, double aYdim, double aZdim)
    {
        x.setValue(aXdim, true);
        y.setValue(aYdim, true);
        z.setValue(aZdim, true);

        // Clears the stored hash only after all three values have changed, so the next hash
        // reflects all of them.
        resetGeometryHashValue();
    }

    @Override
    public double getXDim()
    {
        return x.getDoubleValue();
    }

    @Override
    public double getYDim()
    {
        return y.getDoubleValue();
    }

    @Override
    public IBrep getBrep()
    {
        return null;
    }

    @Override
    public double getZDim()
    {
        return z.getDoubleValue();
    }

    @Override
    public boolean isSimilar(Object aObject)
    {
        return false;
    }

    @Override
    protected long calculateGeometryHashValue()
    {
        // Starts from 5381 and folds in x, then y, then z, with each step taking the previous hash
        // as input.
        long hash = 5381;
        hash = GeometryCache.getHashValue(x.getDoubleValue(), hash);
        hash = GeometryCache.getHashValue(y.getDoubleValue(), hash);
        hash = GeometryCache.getHashValue(z.getDoubleValue(), hash);
        return hash;
    }

    @Override
    public boolean geometryEquals(GEntity oTheirObject)
    {
        if (!super.geometryEquals(oTheirObject))
        {
            return false;
        }
        // Two deleted boxes count as equal whatever their dimensions. The cast below assumes that
        // the other object is a Box.
        if (isDeleted() && oTheirObject.isDeleted())
        {
            return true;
        }

        final Box box = (Box) oTheirObject;

        if (x.getValue() != box.x.getValue())
        {
            return false;
        }

        if (y.getValue() != box.y.getValue())
        {
            return false;
        }

        if (z.getValue() != box.z.getValue())
        {
            return false;
        }

        return true;
    }

    @Override
    public String getGeometryData()
    {
        // Gives the three dimensions as one space-separated string, for example "10.0 4.0 3.0".
        return String.valueOf(x.getValue())
            + " "
            + String.valueOf(y.getValue())
            + " "
            + String.valueOf(z.getValue());
    }

    @Override
    public boolean isValid()
    {
        return true;
    }
}

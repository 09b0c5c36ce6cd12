/*
 * Mutable holder of the x, y and z components of a BCF direction; the setters store values exactly
 * as given, with no normalization or checks, so even a zero vector is kept.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IDirection;

/**
 * Direction vector of a BCF viewpoint.
 */
public class WDirection implements IDirection
{
    /**
     * A new direction starts at 0, 0, 0.
     */
    private double x;
    private double y;
    private double z;

    @Override
    public double getX()
    {
        return x;
    }

    @Override
    public void setX(double value)
    {
        x = value;
    }

    @Override
    public double getY()
    {
        return y;
    }

    @Override
    public void setY(double value)
    {
        y = value;
    }

    @Override
    public double getZ()
    {
        return z;
    }

    @Override
    public void setZ(double value)
    {
        z = value;
    }
}

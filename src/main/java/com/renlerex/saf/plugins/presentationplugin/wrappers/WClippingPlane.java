/*
 * Holds a clipping plane as a location point and a direction. Both are stored exactly as given,
 * without checks, and stay null until set.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IClippingPlane;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.IPoint;

/**
 * Clipping plane is additional 3D clipping plane used for displaying viewpoint.
 */
public class WClippingPlane implements IClippingPlane
{

    private IPoint location;
    private IDirection direction;

    @Override
    public IPoint getLocation()
    {
        return location;
    }

    @Override
    public void setLocation(IPoint value)
    {
        location = value;
    }

    @Override
    public IDirection getDirection()
    {
        return direction;
    }

    @Override
    public void setDirection(IDirection value)
    {
        direction = value;
    }

}

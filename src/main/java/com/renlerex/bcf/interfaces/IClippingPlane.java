/*
 * A clipping plane given by a location point and a direction.
 */
package com.renlerex.bcf.interfaces;

public interface IClippingPlane
{
    IPoint getLocation();

    void setLocation(IPoint value);

    IDirection getDirection();

    void setDirection(IDirection value);
}

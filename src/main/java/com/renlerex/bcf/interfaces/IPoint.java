/*
 * A point with settable x, y and z coordinates.
 */
package com.renlerex.bcf.interfaces;

public interface IPoint
{
    double getX();

    double getY();

    double getZ();

    void setX(double value);

    void setY(double value);

    void setZ(double value);
}

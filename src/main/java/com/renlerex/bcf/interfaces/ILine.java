/*
 * A markup line between a start point and an end point.
 */
package com.renlerex.bcf.interfaces;

public interface ILine
{
    IPoint getStartPoint();

    void setStartPoint(IPoint value);

    IPoint getEndPoint();

    void setEndPoint(IPoint value);
}

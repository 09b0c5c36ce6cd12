/*
 * Stores a line as a two-element array, with index 0 as the start point and index 1 as the end
 * point. The no-argument constructor and create fill both ends with new WPoint objects, so a
 * freshly created line never has null ends.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.ILine;
import com.renlerex.bcf.interfaces.IPoint;

/**
 * Line is 3D line specified in markup of viewpoint
 */
public class WLine implements ILine
{

    private IPoint[] line = new IPoint[2];

    public static ILine create()
    {
        return new WLine();
    }

    public WLine(IPoint start, IPoint end)
    {
        line[0] = start;
        line[1] = end;
    }

    public WLine()
    {
        this(new WPoint(), new WPoint());
    }

    @Override
    public IPoint getStartPoint()
    {
        return line[0];
    }

    @Override
    public IPoint getEndPoint()
    {
        return line[1];
    }

    public void setStartPoint(IPoint value)
    {
        line[0] = value;
    }

    public void setEndPoint(IPoint value)
    {
        line[1] = value;
    }

}

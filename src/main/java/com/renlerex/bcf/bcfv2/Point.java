/*
 * Holds one 3D coordinate for BCF XML binding: JAXB reads and writes the three fields directly as
 * elements X, Y and Z, in that order, and the accessors give plain access to them.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names the fields, not the XML elements, so renaming a field needs the same change
 * there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Point", propOrder = { "x", "y", "z" })
public class Point
{
    @XmlElement(name = "X")
    protected double x;
    @XmlElement(name = "Y")
    protected double y;
    @XmlElement(name = "Z")
    protected double z;

    public double getX()
    {
        return x;
    }

    public void setX(double value)
    {
        x = value;
    }

    public double getY()
    {
        return y;
    }

    public void setY(double value)
    {
        y = value;
    }

    public double getZ()
    {
        return z;
    }

    public void setZ(double value)
    {
        z = value;
    }
}

/*
 * Holds a plane as a point on it plus a direction, bound field by field to XML with Location
 * written before Direction.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClippingPlane", propOrder = { "location", "direction" })
public class ClippingPlane
{
    // Both elements are marked required, but that only shapes a generated schema; unmarshalling
    // without schema validation leaves a missing one null.
    @XmlElement(name = "Location", required = true)
    protected Point location;
    @XmlElement(name = "Direction", required = true)
    protected Direction direction;

    public Point getLocation()
    {
        return location;
    }

    public void setLocation(Point value)
    {
        location = value;
    }

    public Direction getDirection()
    {
        return direction;
    }

    public void setDirection(Direction value)
    {
        direction = value;
    }
}

/*
 * Holds a line segment as a start and an end point, written StartPoint then EndPoint.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Line", propOrder = { "startPoint", "endPoint" })
public class Line
{
    // Both points are required in the schema sense only; an unmarshalled Line can hold nulls, and
    // the setters store references, so both ends may be the same Point instance.
    @XmlElement(name = "StartPoint", required = true)
    protected Point startPoint;
    @XmlElement(name = "EndPoint", required = true)
    protected Point endPoint;

    public Point getStartPoint()
    {
        return startPoint;
    }

    public void setStartPoint(Point value)
    {
        startPoint = value;
    }

    public Point getEndPoint()
    {
        return endPoint;
    }

    public void setEndPoint(Point value)
    {
        endPoint = value;
    }
}

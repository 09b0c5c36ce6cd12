/*
 * Describes a parallel-projection camera: eye position, view direction, up vector and a
 * view-to-world scale, written in that order. The position uses Point and the two vectors use
 * Direction, so all three appear as nested X/Y/Z elements.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrthogonalCamera", propOrder = { "cameraViewPoint", "cameraDirection", "cameraUpVector",
        "viewToWorldScale" })
public class OrthogonalCamera
{
    // Required only in the generated schema; unmarshalling does not supply a missing one, so it
    // stays null.
    @XmlElement(name = "CameraViewPoint", required = true)
    protected Point cameraViewPoint;
    @XmlElement(name = "CameraDirection", required = true)
    protected Direction cameraDirection;
    // Nothing here checks that the up vector is non-zero or perpendicular to the view direction.
    @XmlElement(name = "CameraUpVector", required = true)
    protected Direction cameraUpVector;
    // Primitive double, so an absent ViewToWorldScale reads as 0.0 and the element is always
    // written, even when never set.
    @XmlElement(name = "ViewToWorldScale")
    protected double viewToWorldScale;

    public Point getCameraViewPoint()
    {
        return cameraViewPoint;
    }

    public void setCameraViewPoint(Point value)
    {
        cameraViewPoint = value;
    }

    public Direction getCameraDirection()
    {
        return cameraDirection;
    }

    public void setCameraDirection(Direction value)
    {
        cameraDirection = value;
    }

    public Direction getCameraUpVector()
    {
        return cameraUpVector;
    }

    public void setCameraUpVector(Direction value)
    {
        cameraUpVector = value;
    }

    public double getViewToWorldScale()
    {
        return viewToWorldScale;
    }

    public void setViewToWorldScale(double value)
    {
        viewToWorldScale = value;
    }
}

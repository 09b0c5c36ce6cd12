/*
 * Root object for a viewpoint document: components, an optional orthogonal and an optional
 * perspective camera, lines, clipping planes and placed bitmaps, written in that order.
 * Components, Lines and ClippingPlanes are wrapper types, each holding a live list whose entries
 * become repeated children inside one wrapper element; bitmaps instead sit in a list on the root,
 * so each one is its own Bitmaps element. The two camera fields are independent, and nothing here
 * stops both or neither from being set.
 */
package com.renlerex.bcf.bcfv2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a BCF 2.0 viewpoint file (visinfo.xsd).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "components", "orthogonalCamera", "perspectiveCamera", "lines", "clippingPlanes",
        "bitmaps" })
@XmlRootElement(name = "VisualizationInfo")
public class VisualizationInfo
{
    // Null writes no Components element, while a set but empty wrapper writes an empty Components
    // element.
    @XmlElement(name = "Components")
    protected Components components;
    // Independent of perspectiveCamera; setting one does not clear the other.
    @XmlElement(name = "OrthogonalCamera")
    protected OrthogonalCamera orthogonalCamera;
    @XmlElement(name = "PerspectiveCamera")
    protected PerspectiveCamera perspectiveCamera;
    @XmlElement(name = "Lines")
    protected Lines lines;
    @XmlElement(name = "ClippingPlanes")
    protected ClippingPlanes clippingPlanes;
    // Live list with no setter; each entry is written as a separate Bitmaps element directly under
    // the root, not inside a wrapper.
    @XmlElement(name = "Bitmaps")
    protected List<Bitmaps> bitmaps = new ArrayList<Bitmaps>();

    public Components getComponents()
    {
        return components;
    }

    // Stores the wrapper reference, so later additions through its getComponent list show up in
    // this object's output.
    public void setComponents(Components value)
    {
        components = value;
    }

    public OrthogonalCamera getOrthogonalCamera()
    {
        return orthogonalCamera;
    }

    public void setOrthogonalCamera(OrthogonalCamera value)
    {
        orthogonalCamera = value;
    }

    public PerspectiveCamera getPerspectiveCamera()
    {
        return perspectiveCamera;
    }

    public void setPerspectiveCamera(PerspectiveCamera value)
    {
        perspectiveCamera = value;
    }

    public Lines getLines()
    {
        return lines;
    }

    public void setLines(Lines value)
    {
        lines = value;
    }

    public ClippingPlanes getClippingPlanes()
    {
        return clippingPlanes;
    }

    public void setClippingPlanes(ClippingPlanes value)
    {
        clippingPlanes = value;
    }

    public List<Bitmaps> getBitmaps()
    {
        return bitmaps;
    }

    // Wrapper for the Components element; its list starts empty and getComponent returns it live
    // for callers to fill.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "component" })
    public static class Components
    {
        @XmlElement(name = "Component")
        protected List<Component> component = new ArrayList<Component>();

        public List<Component> getComponent()
        {
            return component;
        }
    }

    // Wrapper for the Lines element, following the same live-list pattern as Components.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "line" })
    public static class Lines
    {
        @XmlElement(name = "Line")
        protected List<Line> line = new ArrayList<Line>();

        public List<Line> getLine()
        {
            return line;
        }
    }

    // Wrapper for the ClippingPlanes element, following the same live-list pattern.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "clippingPlane" })
    public static class ClippingPlanes
    {
        @XmlElement(name = "ClippingPlane")
        protected List<ClippingPlane> clippingPlane = new ArrayList<ClippingPlane>();

        public List<ClippingPlane> getClippingPlane()
        {
            return clippingPlane;
        }
    }

    // One bitmap placed in the scene: its format, a reference string, a Point location, Normal and
    // Up directions, and a height.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "bitmap", "reference", "location", "normal", "up", "height" })
    public static class Bitmaps
    {
        // Written as PNG or JPG through BitmapFormat; null writes no Bitmap element.
        @XmlElement(name = "Bitmap", required = true)
        protected BitmapFormat bitmap;
        // Plain string; nothing here loads or checks what it refers to.
        @XmlElement(name = "Reference", required = true)
        protected String reference;
        @XmlElement(name = "Location", required = true)
        protected Point location;
        @XmlElement(name = "Normal", required = true)
        protected Direction normal;
        @XmlElement(name = "Up", required = true)
        protected Direction up;
        // Primitive, so it is always written and reads 0.0 when absent; no unit or sign check is
        // made.
        @XmlElement(name = "Height")
        protected double height;

        public void setBitmap(BitmapFormat value)
        {
            bitmap = value;
        }

        public String getReference()
        {
            return reference;
        }

        public void setReference(String value)
        {
            reference = value;
        }

        public Point getLocation()
        {
            return location;
        }

        public void setLocation(Point value)
        {
            location = value;
        }

        public Direction getNormal()
        {
            return normal;
        }

        public void setNormal(Direction value)
        {
            normal = value;
        }

        public Direction getUp()
        {
            return up;
        }

        public void setUp(Direction value)
        {
            up = value;
        }

        public double getHeight()
        {
            return height;
        }

        public void setHeight(double value)
        {
            height = value;
        }
    }
}

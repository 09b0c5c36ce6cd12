/*
 * Door element whose width and height are distances between point pairs from SWindow's helpers;
 * area and frame length are derived from those two values. setCalculators attaches the four static
 * calculators. Quantity types are set in the constructor and again in readObject, which also
 * creates properties missing from the stream. Height and width can be drawn as dimension lines,
 * and a lining thickness is read from the door lining property set.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

/**
 * Represents an IFC IfcDoor entity.
 */
public class SDoor extends SElement
{
    static final long serialVersionUID = 364923510249616361L;

    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SDoor)component).areaGetValue();
        }
    };

    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            // A null point pair gives height 0, which then makes the area 0 as well.
            Point[] points = SWindow.getHeightPoints((SElement)component);
            return (points != null) ? points[0].distance(points[1]) : 0;
        }
    };
    
    private static final IDoubleCalculator WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            // Width is measured the same way, from SWindow's width points; null gives 0.
            Point[] points = SWindow.getWidthPoints((SElement)component);
            return (points != null) ? points[0].distance(points[1]) : 0;
        }
    };
    
    private static final IDoubleCalculator FRAME_LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SDoor)component).frameLengthGetValue();
        }
    };

    /**
     * Width of the door.
     */
    public DoubleProperty width = new DoubleProperty(this);
    
    /**
     * Height of the door.
     * 
     */
    public DoubleProperty height = new DoubleProperty(this);
    
    /**
     * Area of the door.
     */
    public DoubleProperty area = new DoubleProperty(this);
    
    /**
     * Hardware categories.
     */
    public ObjectProperty hardwareGroup = new ObjectProperty(this);
    
    /**
     * Operation categories.
     */
    public ObjectProperty operation = new ObjectProperty(this);
    
    /**
     * Total frame length.
     */
    public DoubleProperty frameLength = new DoubleProperty(this);
    
    /**
     * Default constructor.
     */
    public SDoor()
    {
        initQuantityTypes();
    }

    private void initQuantityTypes()
    {
        area.setQuantityType(2);
        height.setQuantityType(1);
        width.setQuantityType(1);
        frameLength.setQuantityType(1);
    }
    
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Default reading leaves fields absent from the stream null, because field initializers do
        // not run, so those properties are created here.
        ois.defaultReadObject();
        if (hardwareGroup == null)
        {
            hardwareGroup = new ObjectProperty(this);
        }
        if (operation == null)
        {
            operation = new ObjectProperty(this);
        }
        if (frameLength == null)
        {
            frameLength = new DoubleProperty(this);
        }
        initQuantityTypes();
    }

    @Override    
    public void setCalculators()
    {
        super.setCalculators();
        width.setDoubleCalculator(WIDTH_CALCULATOR);
        area.setDoubleCalculator(AREA_CALCULATOR);
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        frameLength.setDoubleCalculator(FRAME_LENGTH_CALCULATOR);
    }

    private double areaGetValue()
    {
        // Example: width 900 and height 2100 give 1,890,000 / 1e6 = 1.89.
        return width.getDoubleValue() * height.getDoubleValue() / 1e6;
    }

    private double frameLengthGetValue()
    {
        // Frame length counts the width once and the height twice; width 900 and height 2100 give
        // 5100.
        return width.getDoubleValue() + 2.0 * height.getDoubleValue();
    }
    
    @Override
    public void visualizeProperties( Set<Property<?>> properties, String key)
    {
        // Only height and width are drawn here, each one when it is among the requested
        // properties.
        super.visualizeProperties(properties, key);
        if (properties.contains(height))
        {
            SWindow.visualizeDimension(SWindow.getHeightPoints(this), key);
        }
        if (properties.contains(width))
        {
            SWindow.visualizeDimension(SWindow.getWidthPoints(this), key);
        }
    }

    @Override
    public boolean isVisualizableProperty(Property property)
    {
        // Height and width are added to the properties the superclass can already show.
        return super.isVisualizableProperty(property) ||
            property == height || 
            property == width;
    }

    static void visualizeDimension(Point[] points, String key)
    {
        // Draws nothing unless there are exactly two points whose squared distance exceeds 0.1.
        if (points.length == 2 
            && points[0].distanceSquared(points[1]) > 0.1)
        {
            DimensionVisualizationTask task = new DimensionVisualizationTask(
                points[0],
                points[1]);
            task.setKey(key);
            VisualizationPlugin.getInstance().visualize(task);
        }
    }

    public double getLiningThickness()
    {
        // The lining is accepted only when it is numeric and its absolute value is below 0.35 of
        // the door width; otherwise the result is 0. Example: width 900 allows values below 315,
        // so 60 is returned and 400 gives 0.
        Object value = getPropertyValue("IfcDoorLiningProperties", "LiningThickness");
        if (value instanceof Number)
        {
            double lining = Math.abs(((Number)value).doubleValue());
            if (lining < 0.35 * width.getDoubleValue())
            {
                return lining;
            }
        }
        return 0;
    }
}

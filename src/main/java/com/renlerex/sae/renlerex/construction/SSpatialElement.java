/*
 * Supplies height, perimeter, area and volume properties to spatial elements, each filled on
 * demand by a shared static calculator. The calculators cast the component back and call protected
 * getters, so subclasses such as SSpaceBoundary change a result by overriding a getter rather than
 * replacing the calculator. Quantity types are set both in the constructor and after
 * deserialization, because the constructor does not run when an instance is read from a stream.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class represents an abstract SSpatialElement object.
 */
public class SSpatialElement extends SProduct
{
    static final long serialVersionUID = 4062955312700429825L;

    public DoubleProperty height = new DoubleProperty(this);
    public DoubleProperty perimeter = new DoubleProperty(this);
    public DoubleProperty area = new DoubleProperty(this);
    public DoubleProperty volume = new DoubleProperty(this);

    /**
     * One stateless instance serves every element, and the cast means it must only be attached to
     * SSpatialElement properties.
     */
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpatialElement) component).areaGetValue();
        }
    };

    private static final IDoubleCalculator VOLUME_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpatialElement) component).volumeGetValue();
        }
    };

    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpatialElement) component).heightGetValue();
        }
    };

    private static final IDoubleCalculator PERIMETER_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            return ((SSpatialElement) component).perimeterGetValue();
        }
    };

    public SSpatialElement()
    {
        initQuantityTypes();
    }

    /**
     * Subclasses that override this call super first, so these four calculators stay attached
     * while the subclass adds its own.
     */
    @Override
    public void setCalculators()
    {
        super.setCalculators();
        area.setDoubleCalculator(AREA_CALCULATOR);
        volume.setDoubleCalculator(VOLUME_CALCULATOR);
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        perimeter.setDoubleCalculator(PERIMETER_CALCULATOR);
    }

    protected double areaGetValue()
    {
        // The quantity utilities do the geometry work; this class only routes each property to the
        // right one.
        return QtoUtils.getBottomAreaWithoutHoles(this);
    }

    protected double volumeGetValue()
    {
        return QtoUtils.getVolume(this);
    }

    protected double heightGetValue()
    {
        return QtoUtils.getHeight(this);
    }

    protected double perimeterGetValue()
    {
        return QtoUtils.getPerimeter(this);
    }

    /**
     * Height and perimeter share type 1, which SSpace's own comment names as length.
     */
    private void initQuantityTypes()
    {
        area.setQuantityType(2);

        height.setQuantityType(1);
        perimeter.setQuantityType(1);

        volume.setQuantityType(3);
    }

    /**
     * Java calls this private hook only for the SSpatialElement part of the stream, before any
     * subclass's readObject runs.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // make sure that the quantity type is set (DoubleProperties can only be created
        // through the constructor when not deserialized):
        initQuantityTypes();
    }
}

/*
 * Footing element that exposes height, bottom area, profile height and profile width as double
 * properties. The constructor gives each property its quantity type, and setCalculators attaches
 * calculators to them. The four calculators are static instances shared by all footings; each
 * casts the component to SFooting and passes it to QtoUtils.
 */
package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

/**
 * Footing, a slim slab strengthening a soil surface.
 *
 */
public class SFooting
    extends SElement
{
    private static final long serialVersionUID = -5111137841118560034L;

    /**
     * Shared by every footing; because of the cast it may only be attached to SFooting instances,
     * otherwise calculateValue throws ClassCastException.
     */
    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getHeight((SFooting) component);
        }
    };

    private static final IDoubleCalculator PROF_HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getProfileHeight((SFooting) component);
        }
    };

    private static final IDoubleCalculator PROF_WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getProfileWidth((SFooting) component);
        }
    };

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getBottomArea((SFooting) component);
        }
    };

    /**
     * Height.
     */
    public DoubleProperty height;

    /**
     * Bottom area.
     */
    public DoubleProperty bottomArea;

    /**
     * Profile height.
     */
    public DoubleProperty profHeight;

    /**
     * Profile width.
     */
    public DoubleProperty profWidth;

    {
        // Instance initializers run before the constructor body, so these properties already exist
        // when initQuantityTypes uses them.
        height = new DoubleProperty(this);
        bottomArea = new DoubleProperty(this);
        profHeight = new DoubleProperty(this);
        // Only profile width is given an explicit initial value of 0.0; the other three use the
        // one-argument constructor.
        profWidth = new DoubleProperty(this, 0.0);
    }

    public SFooting()
    {
        // Only quantity types are set here; calculators are attached separately, in
        // setCalculators.
        initQuantityTypes();
    }

    @Override
    public void setCalculators()
    {
        // Superclass calculators are set up first; then this class attaches its own four.
        super.setCalculators();
        profHeight.setDoubleCalculator(PROF_HEIGHT_CALCULATOR);
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        profWidth.setDoubleCalculator(PROF_WIDTH_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }

    // Quantity types: 2 for areas, 1 for lengths
    private void initQuantityTypes()
    {

        bottomArea.setQuantityType(2);
        height.setQuantityType(1);
        profWidth.setQuantityType(1);
        profHeight.setQuantityType(1);
    }
}

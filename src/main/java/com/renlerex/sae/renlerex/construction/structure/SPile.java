/*
 * Pile element that exposes length, bottom area, profile height and profile width as double
 * properties. The constructor assigns quantity types, and setCalculators attaches calculators.
 * Those calculators are static instances shared by all piles; each casts the component to SPile
 * and delegates to the matching QtoUtils method.
 */
package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

/**
 * Represents a slim, long structural element supporting a structure.
 *
 */
public class SPile
    extends SElement
{
    private static final long serialVersionUID = -896033572271867632L;

    /**
     * Shared across all piles; the cast to SPile means attaching it to any other component type
     * makes calculateValue throw ClassCastException.
     */
    private static final IDoubleCalculator LENGTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getLength((SPile) component);
        }
    };

    private static final IDoubleCalculator PROF_HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getProfileHeight((SPile) component);
        }
    };

    private static final IDoubleCalculator PROF_WIDTH_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getProfileWidth((SPile) component);
        }
    };

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return QtoUtils.getBottomArea((SPile) component);
        }
    };

    /**
     * Length.
     */
    public DoubleProperty length;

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
        // These run before the constructor body, so the properties are ready when
        // initQuantityTypes sets their quantity types.
        length = new DoubleProperty(this);
        bottomArea = new DoubleProperty(this);
        profHeight = new DoubleProperty(this);
        // Profile width alone is given 0.0 as an explicit starting value.
        profWidth = new DoubleProperty(this, 0.0);
    }

    public SPile()
    {
        // The constructor sets no calculators; setCalculators must be called for the properties to
        // get them.
        initQuantityTypes();
    }

    @Override
    public void setCalculators()
    {
        // Inherited calculators are configured before the four pile-specific ones are attached.
        super.setCalculators();
        profHeight.setDoubleCalculator(PROF_HEIGHT_CALCULATOR);
        length.setDoubleCalculator(LENGTH_CALCULATOR);
        profWidth.setDoubleCalculator(PROF_WIDTH_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }

    // Quantity types: 2 for areas, 1 for lengths
    private void initQuantityTypes()
    {
        bottomArea.setQuantityType(2);
        length.setQuantityType(1);
        profWidth.setQuantityType(1);
        profHeight.setQuantityType(1);
    }

}

/*
 * Plate element exposing thickness and area as double properties. The constructor marks area as
 * quantity type 2 and thickness as type 1. setCalculators first runs the superclass version, then
 * attaches a shared static calculator to each property.
 */
package com.renlerex.sae.renlerex.construction.structure;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

/**
 * Represents planar, contiguous elements, possibly with openings.
 *
 */
public class SPlate extends SElement {
    private static final long   serialVersionUID         = 2237964820161304657L;
    
    private static final IDoubleCalculator THICKNESS_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            return 0;
        }
    };
    
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            return 0;
        }
    };
    
    /**
     * Thickness.
     */
    public DoubleProperty               thickness;
   
    /**
     * Area.
     */
    public DoubleProperty               area;
    
    {
        // Created in the instance initializer, which runs before the constructor body, so
        // initQuantityTypes can use them.
        thickness = new DoubleProperty(this);
        area = new DoubleProperty(this);
    }
    
    public SPlate() {
        initQuantityTypes();
    }    
    
    @Override
    public void setCalculators() {
        // Superclass calculators are set before thickness and area receive their own.
        super.setCalculators();
        thickness.setDoubleCalculator(THICKNESS_CALCULATOR);
        area.setDoubleCalculator(AREA_CALCULATOR);
    }

    // Quantity types: 2 for areas, 1 for lengths
    private void initQuantityTypes() {       
        area.setQuantityType(2);
        thickness.setQuantityType(1);
    }
}

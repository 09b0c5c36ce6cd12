/*
 * Covering element whose area and thickness quantities come from two protected methods that return
 * 0 in this class; setCalculators attaches them through static calculators. When the covering has
 * no system of its own, it takes the system of an element it covers.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.renlerex.SCoversElements;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.SortedSet;

/**
 * Represents an IFC IfcCovering entity.
 */
public class SCovering extends SElement
{
    static final long serialVersionUID = 4778368935077854352L;

    /**
     * Define the relations used to discover SSystems.
     */    
    public static final Class<? extends Relation> COVERS_ELEMENTS_RELATION = 
        SCoversElements.class;
    
    /**
     * These shared calculators cast to SCovering and call the overridable methods, so an override
     * of calculateArea or calculateThickness changes what the area and thickness properties
     * report.
     */
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SCovering)component).calculateArea();
        }
    };

    private static final IDoubleCalculator THICKNESS_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            return ((SCovering)component).calculateThickness();
        }
    };

    public DoubleProperty area = new DoubleProperty(this);

    public DoubleProperty thickness = new DoubleProperty(this);

    public SCovering()
    {
        initQuantityTypes();
    }

    protected double calculateArea()
    {
        return 0;
    }

    protected double calculateThickness()
    {
        return 0;
    }

    @Override
    public void setCalculators()
    {
        super.setCalculators();
        area.setDoubleCalculator(AREA_CALCULATOR);
        thickness.setDoubleCalculator(THICKNESS_CALCULATOR);
    }

    @Override    
    public SSystem getSystem()
    {
        // Covered elements are searched only when the covering has no system of its own; the first
        // one with a system, in the sorted set's order, wins, and if none has one the result is
        // null.
        SSystem system = super.getSystem();
        if (system == null)
        {
            SortedSet<SEntity> elems = getRelated(COVERS_ELEMENTS_RELATION, false, SEntity.class);
            for (SEntity covered : elems)
            {
                SSystem coveredSystem = covered.getSystem();
                if (coveredSystem != null) 
                {
                    return coveredSystem;
                }
            }
        }
        return system;
    }

    /**
     * Quantity type 2 marks the area and 1 the thickness; readObject repeats this after default
     * reading.
     */
    private void initQuantityTypes()
    {
        area.setQuantityType(2);
        thickness.setQuantityType(1);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        initQuantityTypes();
    }
}

/*
 * Models elevators, escalators, moving walkways and other transport elements, with an operation
 * type and two computed quantities. The height is derived from the element's top and bottom
 * elevations, and the bottom area comes from geometry. Both calculators are attached in
 * setCalculators, after the superclass ones.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.res.ConstructionRes;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

/**
 * This class represents an abstract IfcTransportElement object.
 */
public class STransportElement extends SElement
{
    private static final long serialVersionUID = 1276052013108838557L;

    public enum OperationType
    {
        ELEVATOR,
        ESCALATOR,
        MOVINGWALKWAY,
        USERDEFINED,
        NOTDEFINED;

        @Override
        public String toString()
        {
            // Display text comes from the resource bundle under a key built from the constant
            // name, for example ELEVATOR looks up STransportElement.OperationType.ELEVATOR.
            return ConstructionRes.getString("STransportElement.OperationType." + name());
        }
    }

    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            STransportElement element = (STransportElement)component;
            // For example, a top elevation of 12.0 and a bottom elevation of 3.0 give a height of
            // 9.0. The result is negative if the top lies below the bottom.
            return element.topElevation.getDoubleValue() - element.bottomElevation.getDoubleValue();
        }
    };

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue(IComponent component)
        {
            // Unlike SStair's calculator, this casts only to SEntity, so it relies on nothing
            // specific to this class.
            return QtoUtils.getBottomArea((SEntity) component);
        }
    };
    /** 
     * Bottom area, calculated by BOTTOM_AREA_CALCULATOR.
     */
    public DoubleProperty bottomArea = new DoubleProperty(this, 0., 2);

    /** 
     * Height, calculated as the difference of the top and bottom elevations.
     */
    public DoubleProperty height = new DoubleProperty(this, 0., 1);

    /**
     * The operation type of the transport element.
     */
    public ObjectProperty<OperationType> operationType = new ObjectProperty<>(this);

    /**
     * The height calculator replaces the stored default of 0.0 with the elevation difference
     * whenever the value is calculated.
     */
    @Override
    public void setCalculators()
    {
        super.setCalculators();
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }
}

/*
 * Railing element whose height is top elevation minus bottom elevation and whose bottom area comes
 * from QtoUtils, through calculators attached in setCalculators. Quantity types are set in the
 * constructor and again after deserialization, where a missing bottomArea property is recreated
 * first.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A railing can separate a slope or prevent falling from a balcony etc.
 *
 */
public class SRailing extends SElement {

    private static final long serialVersionUID = 3763101847137039922L;

    /**
     * Constructor.
     */
    public SRailing() {
        initQuantityTypes();
    }

    @Override
    public void setCalculators() {
        super.setCalculators();
        height.setDoubleCalculator(HEIGHT_CALCULATOR);
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }

    /**
     * Height.
     */
    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            SRailing railing = (SRailing) component;
            // Uses the inherited elevation properties. Example: top 3.9 and bottom 3.0 give a
            // height of 0.9.
            return railing.topElevation.getDoubleValue() - railing.bottomElevation.getDoubleValue();
        }
    };

    /**
     * Bottom Area.
     */
    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            return QtoUtils.getBottomArea((SEntity) component);
        }
    };
    public DoubleProperty bottomArea = new DoubleProperty(this);
    public DoubleProperty height = new DoubleProperty(this);

    /**
     * Inititalizes SRailing properties with correct quantity types. Called
     * after deserialization or normal constructor.
     */
    private void initQuantityTypes() {
        // Height uses quantity type 1 and bottom area type 2, as in SOpening.
        height.setQuantityType(1);
        bottomArea.setQuantityType(2);
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        // Field initializers do not run here, so a field absent from the stream stays null.
        ois.defaultReadObject();
        if (bottomArea == null) {
            // "bottomArea" does not exist in older save files.
            this.bottomArea = new DoubleProperty(this);
        }
        // Runs after the null check so that bottomArea exists before its quantity type is set.
        initQuantityTypes();
    }
}

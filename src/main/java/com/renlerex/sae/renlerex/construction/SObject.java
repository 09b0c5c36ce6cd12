/*
 * Generic element adding bottom area, height, depth and width to what SElement provides. The
 * constructor and readObject both set the quantity types through initQuantityTypes, setCalculators
 * adds a bottom-area calculator backed by QtoUtils after SElement's own setup, and readObject
 * accepts depth under either the thickness or the depth name and can take volume from this class's
 * stream data.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * SObject : SElement : SProduct
 * 
 */
public class SObject extends SElement {
	static final long serialVersionUID = 3356692547934401533L;
	
	/** Area at bottom of the object calculated from geometry */
	public DoubleProperty bottomArea = new DoubleProperty(this);
	
	/** Height of the object */
	public DoubleProperty height = new DoubleProperty(this);
	
        /** Depth of the object. 
         * Older serialized objects store this property as "thickness".
	 */
	public DoubleProperty depth = new DoubleProperty(this);
	
	/** Width of the object */
	public DoubleProperty width = new DoubleProperty(this);

        /** Default constructor. */
	public SObject() {
            this.initQuantityTypes();
	}
        
        @Override
        public void setCalculators() {
            // Runs SElement's setup first, which fills null inherited properties and attaches the
            // volume calculator.
            super.setCalculators();
            bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
        }
        private void initQuantityTypes() {
            bottomArea.setQuantityType(2);
            height.setQuantityType(1);
            depth.setQuantityType(1);
            width.setQuantityType(1);
        }
        
        /**
         * Deserialize the object.
         */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // By now SElement.readObject has already restored the inherited fields, since superclass
        // state is read first.
        ObjectInputStream.GetField gf = ois.readFields();
        bottomArea = (DoubleProperty) gf.get("bottomArea", null);
        height = (DoubleProperty) gf.get("height", null);
        width = (DoubleProperty) gf.get("width", null);
        
        // Renamed from "thickness" but maintain backward compatibility:
        if (gf.getObjectStreamClass().getField("thickness") != null) {
            // When the stream's description of this class has a thickness field, that value is
            // used as depth.
            depth = (DoubleProperty) gf.get("thickness", null);
        } else {
            depth = (DoubleProperty) gf.get("depth", null);
        }
        // Covers a stream with neither name and a stored null alike.
        if (depth == null) {
            depth = new DoubleProperty(this);
        }
        
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // A volume field at this class's level overrides the inherited volume set by
        // SElement.readObject.
        if (osc.getField("volume") != null) {
            volume = (DoubleProperty) gf.get("volume", null);
        }

        readRenamedFields(gf);
        // Deserialization skips constructors and field initializers, so the quantity types must be
        // set again here.
        initQuantityTypes();
    }

    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            // The cast is valid because this private calculator is only attached to an SObject's
            // bottomArea in setCalculators.
            return QtoUtils.getBottomArea((SObject)component);
        }
    };
}

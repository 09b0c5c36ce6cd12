package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * SFurniture : SElement : SProduct
 * 
 */
public class SFurniture extends SElement {
	/**
	 * Kept fixed so that saved furniture stays readable.
	 */
	private static final long serialVersionUID = -4539774317062997018L;
	
	/** Area at bottom of the furniture calculated from geometry */
	public DoubleProperty bottomArea = new DoubleProperty(this);
	
	/** Height of the furniture */
	public DoubleProperty height = new DoubleProperty(this);
	
        /** Depth of the furniture. 
         * Older serialized objects store this property as "thickness".
	 */
	public DoubleProperty depth = new DoubleProperty(this);
	
	/** Width of the furniture */
	public DoubleProperty width = new DoubleProperty(this);

        /** Default constructor. */
	public SFurniture() {
            this.initQuantityTypes();
	}
        
        @Override
        public void setCalculators() {
            super.setCalculators();
            bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
        }
        private double bottomAreaGetValue() {
            return QtoUtils.getBottomArea(this);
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
        // readFields covers this class's own fields only. A name absent from the stream yields
        // the given default.
        ObjectInputStream.GetField gf = ois.readFields();
        bottomArea = (DoubleProperty) gf.get("bottomArea", new DoubleProperty(this));
        height = (DoubleProperty) gf.get("height", new DoubleProperty(this));
        width = (DoubleProperty) gf.get("width", new DoubleProperty(this));
        
        // Renamed from "thickness" but maintain backward compatibility:
        if (gf.getObjectStreamClass().getField("thickness") != null) {
            // The stream's class descriptor tells which name was written, and only that one is
            // read.
            depth = (DoubleProperty) gf.get("thickness", null);
        } else {
            depth = (DoubleProperty) gf.get("depth", null);
        }
        if (depth == null) {
            depth = new DoubleProperty(this);
        }
        
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // When the stream's descriptor for this class has a volume field, it supplies the
        // inherited volume.
        if (osc.getField("volume") != null) {
            volume = (DoubleProperty) gf.get("volume", null);
        }

        readRenamedFields(gf);
        // The constructor is skipped on deserialization, so quantity types are set again after all
        // fields are assigned.
        initQuantityTypes();
    }

	
	private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator() {
            @Override
		public double calculateValue(IComponent component) {
			// The cast throws ClassCastException for anything other than an SFurniture.
			return ((SFurniture)component).bottomAreaGetValue();
		}
	};

}

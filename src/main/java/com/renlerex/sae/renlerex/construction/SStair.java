/*
 * Models a stair with bottom area, height, depth and width quantities, where only the bottom area
 * is computed from geometry. Its deserialization reads fields by name, so a stream that stores
 * depth under the name thickness, or that carries a volume, still maps onto the current fields.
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
 * This class represents an abstract IfcStair object.
 */
public class SStair extends SElement
{
    private static final long serialVersionUID = -2297515876719417123L;

    /** Assigned to bottomArea in setCalculators. */
    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        public double calculateValue(IComponent component)
        {
            // Returns the bottom area from the stair's geometry rather than from the stored width
            // and depth.
            return QtoUtils.getBottomArea((SStair) component);
        }
    };

    public DoubleProperty bottomArea = new DoubleProperty(this);

    public DoubleProperty height = new DoubleProperty(this);

    public DoubleProperty depth = new DoubleProperty(this);

    public DoubleProperty width = new DoubleProperty(this);

    public SStair()
    {
        initQuantityTypes();
    }

    @Override
    public void setCalculators()
    {
        super.setCalculators();
        bottomArea.setDoubleCalculator(BOTTOM_AREA_CALCULATOR);
    }

    private void initQuantityTypes()
    {
        bottomArea.setQuantityType(2);

        height.setQuantityType(1);
        depth.setQuantityType(1);
        width.setQuantityType(1);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Reading by name means a field missing from the stream comes back as the null default
        // instead of failing.
        ObjectInputStream.GetField gf = ois.readFields();
        bottomArea = (DoubleProperty) gf.get("bottomArea", null);
        height = (DoubleProperty) gf.get("height", null);
        width = (DoubleProperty) gf.get("width", null);
        // The stream descriptor is checked first, because asking GetField for a name that is in
        // neither the stream nor this class throws IllegalArgumentException.
        if (gf.getObjectStreamClass().getField("thickness") != null) {
            depth = (DoubleProperty) gf.get("thickness", null); // older versions stored depth as thickness
        } else {
            depth = (DoubleProperty) gf.get("depth", null);
        }
        // The depth gets a fresh property when neither name supplied one.
        if (depth == null) {
            depth = new DoubleProperty(this);
        }

        ObjectStreamClass osc = gf.getObjectStreamClass();
        // The volume is read only when the stream declares it, for the same reason as thickness.
        if (osc.getField("volume") != null) {
            volume = (DoubleProperty) gf.get("volume", null);
        }

        readRenamedFields(gf);

        // Reapplies the quantity types, because the constructor does not run during
        // deserialization.
        initQuantityTypes();
    }

}

/*
 * Building node in the model. grossArea is calculated as the sum of the areas of the storeys it
 * contains, and display names come from the label. Custom deserialization rebuilds the property
 * fields.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.SortedSet;

public class SBuilding extends SProduct {
    
    static final long serialVersionUID = -508877943081167827L;
    
    private static final IDoubleCalculator GROSS_AREA_CALCULATOR = new IDoubleCalculator() {
        public double calculateValue(IComponent aEntity) {
            return ((SBuilding) aEntity).grossAreaGetValue();
        }
    };
    
    public DoubleProperty grossArea = new DoubleProperty(this, 0.0);
    public DoubleProperty volume = new DoubleProperty(this);
    public StringProperty fireRating = new StringProperty(this);
    public DoubleProperty elevation = new DoubleProperty(this, 0.0, 1);
    
    public SBuilding() {
        initQuantityTypes();
    }

    public void setCalculators() {
        super.setCalculators();
        grossArea.setDoubleCalculator(GROSS_AREA_CALCULATOR);
    }
    
    public String geometryGetLevel() {
        // Buildings are their own level
        return "1";
    }

    /**
     * Sums area over every SBuildingStorey related through SContains; no storeys gives 0, and
     * storeys of 120 and 80 give 200.
     */
    private double grossAreaGetValue() {
        SortedSet storeys = getRelated(SContains.class, SBuildingStorey.class);
        double totalArea = 0;
        Iterator ite = storeys.iterator();
        while (ite.hasNext()) {
            SBuildingStorey item = (SBuildingStorey) ite.next();
            totalArea += item.area.getDoubleValue();
        }
        return totalArea;
    }

    /**
     * The deleted check runs before the cache, so a deleted building always shows the prefix. A
     * usable label (not null, empty or "Undefined") is stored in displayName with the sub-model
     * indicator in front, and from then on it is returned as is without reading the label again.
     * Any other label falls back to the inherited name and is not cached here.
     */
    public String getDisplayName() {
        if(isDeleted()) {
            return "Deleted! :" + toString();
        }
        if(displayName != null) {
            return displayName;
        }
        String buildingName = getLabel();
        if(buildingName != null && !"".equals(buildingName) && !"Undefined".equals(buildingName)) {
            displayName = getSubModelIndicator() + buildingName;
            return displayName;
        } else {
            return super.getDisplayName();
        }
    }
    
    /**
     * @return the building name
     */
    public String getBuildingName() {
        if(isDeleted()) {
            return "Deleted! :" + toString();
        }
        return getLabel();
    }
    
    /**
     * Rerun after deserialization, because readObject replaces the property objects.
     */
    private void initQuantityTypes() {
        grossArea.setQuantityType(2);
        volume.setQuantityType(3);
    }
    
    /**
     * Initializers do not run here, so properties missing from older streams are rebuilt with
     * their defaults below.
     */
    private void readObject(java.io.ObjectInputStream ois)
    throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField gf = ois.readFields();

        grossArea =     (DoubleProperty)gf.get("grossArea", null);
        volume =        (DoubleProperty)gf.get("volume", null);
        fireRating =    (StringProperty)gf.get("fireRating", null);
        elevation =     (DoubleProperty)gf.get("elevation", null);

        // Only these two get defaults; grossArea and volume stay as read, which is null if the
        // stream lacks them.
        if(fireRating == null) {
            fireRating = new StringProperty(this);
        }
        if(elevation == null) {
            elevation = new DoubleProperty(this, 0.0, 1);
        }    
        
        initQuantityTypes();
    }

}

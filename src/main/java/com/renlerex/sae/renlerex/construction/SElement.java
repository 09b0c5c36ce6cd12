package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3d;

/**
 * SElement : SProduct
 * 
 */
public class SElement extends SProduct {
        /**
         * Kept fixed. Changing it makes existing serialized elements unreadable.
         */
        static final long serialVersionUID = -7748096875550016858L;
        
    /** The material of the element. Several materials are supported for elements
     *  having a transparent layers structure */
        public ObjectProperty<List<SMaterial>> material = new ObjectProperty<List<SMaterial>>(this);
    
    /** 
     * Corresponds to IfcElement.ManufactureInformation which is an inverse 
     * property of IfcManufactureInformation.Element
     */
        public ObjectProperty manufactureInformation = new ObjectProperty<SManufacturerInformation>(this);
        
        /** Volume of the element calculated from geometry */
        public DoubleProperty volume = new DoubleProperty(this);
    
        /** Default constructor. */
    public SElement() {
        this.initQuantityTypes();
    } 
    
        @Override
        public void setCalculators() {
            super.setCalculators();
            // Null properties are replaced first, so volume always has its calculator once this
            // returns.
            if (manufactureInformation == null) {
                manufactureInformation = new ObjectProperty<SManufacturerInformation>(this);
            }
            if (material == null) {
                material = new ObjectProperty<List<SMaterial>>(this);
            }
            if (volume == null) {
                volume = new DoubleProperty(this);
            }
            // One shared calculator instance serves all elements. It computes the value from
            // geometry.
            volume.setDoubleCalculator(VOLUME_CALCULATOR);
        }
    
    /** Initializes property quantity types. */
    private void initQuantityTypes() {
        volume.setQuantityType(3);
    }
    
    /**
     * Overridden default Java serialization method to ensure that
     * inconsistent null properties are not written to stream.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Keep the live references. The fields are nulled only around the default write and
        // restored afterwards, so the object in memory is unchanged.
        ObjectProperty tmpMaterial = material;
        ObjectProperty tmpManufactureInformation = manufactureInformation;
        DoubleProperty tmpVolume = volume;
        
        // A property that should not be written goes out as null. readObject turns a null back
        // into an empty property.
        if (!shouldWriteProperty(material))
            material = null;
        if (!shouldWriteProperty(manufactureInformation))
            manufactureInformation = null;
        if (!shouldWriteProperty(volume))
            volume = null;

        try {
            stream.defaultWriteObject(); 
        } finally {
            material = tmpMaterial;             
            manufactureInformation = tmpManufactureInformation;
            volume = tmpVolume;
        }
    }
    
        /**
         * Deserialize the object.
         */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Reading by name means a field absent from the stream yields the given default instead of
        // failing.
        ObjectInputStream.GetField gf = ois.readFields();
        material = (ObjectProperty) gf.get("material", null);
        if (material == null) {
            material = new ObjectProperty<List<SMaterial>>(this);
        }
        
        manufactureInformation = (ObjectProperty) gf.get("manufactureInformation", null);
        if (manufactureInformation == null) {
            //Property not present in the serialized object
            manufactureInformation = new ObjectProperty<SManufacturerInformation>(this);
        }
        
        // The default is the current field, which is still null here because initializers are
        // skipped during deserialization.
        volume = (DoubleProperty) gf.get("volume", volume);
        if (volume == null) {
            //Property not present in the serialized object
            volume = new DoubleProperty(this);
        }
        // The constructor does not run on deserialization, so the quantity type is applied again
        // here.
        this.initQuantityTypes();
    }
    
    @Override
    public boolean isVisualizableProperty(Property property) {
        // Volume is visualized in addition to whatever the superclass can show.
        return super.isVisualizableProperty(property) || property == volume;
    }
    
    @Override
    public void visualizeProperties(Set<Property<?>> properties, String key) {
        super.visualizeProperties(properties, key);
        
        if (properties.contains(volume)) {
            
            // Get bounding box.
            Point lower = new Point();
            Point upper = new Point();
            Java3dPlugin.getInstance().getSceneModel().getBounds(this, lower, upper);
            
            // Get footprint.
            Point [] fp = LayoutPlugin.getFootprint(this);
            
            // Calculate minimum area bounding box.
            Point [] mabb = GeomUtils.minimumAreaBoundingBox2d(fp);
            
            // Value in the vertical dimension is trivial.
            Vector3d up = new Vector3d(0, 0, 1);
            
            // Orientation of the text.
            Vector3d n1 = new Vector3d();
            Vector3d n2 = new Vector3d(n1);
            
            // Horizontal dimensions.
            double sizeX = GeomUtils2D.length(mabb[0], mabb[1]);
            double sizeY = GeomUtils2D.length(mabb[1], mabb[2]);
            
            // Vertical dimension.
            double sizeZ = upper.z - lower.z;
            
            // Select orientation in horizontal dimension.
            if (sizeX < sizeY) {
                // n1 follows the shorter horizontal edge, so the text faces the longer side. For
                // example, with edges of 4 and 2 the else branch runs and n1 = mabb[1] - mabb[2].
                n1.sub(mabb[0], mabb[1]);
            } else {
                n1.sub(mabb[1], mabb[2]);
            }
            
            // Simple default.
            if (n1.lengthSquared() == 0) {
                // A degenerate footprint gives a zero vector, and normalize() would turn it into
                // NaN.
                n1.set(1, 0, 0);
            }
            
            // Make sure it's normalized.
            n1.normalize();
            
            // Use vertical orientation only if it's obviously better than oriented horizontal.
            if (sizeZ < sizeX && sizeZ < sizeY) {
                // An element lower than both horizontal sizes gets the text laid flat. up takes
                // the horizontal direction and the text faces upward.
                up.set(n1);
                n1.set(0, 0, 1);
            }
            
            // Opposite orientation.
            n2.negate(n1);
            
            // Some point inside box in the center.
            Vector3d loc = new Vector3d();
            GeomUtils2D.polygonCentroid(mabb, loc);
            // The horizontal position is the box centroid. The height is midway between the
            // bounding box limits.
            loc.z = 0.5 * (upper.z + lower.z);
            
            // Size of the text.
            float size = (float) (sizeX + sizeY) / 10.0f;
            
            // Text string.
            String text = UnitSettingPlugin.getInstance().getVolumeFormat().format(volume.getDoubleValue());
            
            // Text entities.
            TextEntity text1 = new TextEntity(text, size, n1, up, loc);
            // The text size is (sizeX + sizeY) / 10, so edges 4 and 2 give 0.6. The two entities
            // face opposite ways so the value reads from either side.
            TextEntity text2 = new TextEntity(text, size, n2, up, loc);
            
            // Visualize.
            text1.setUserData(key);
            // Both entities are tagged with the key passed by the caller.
            text2.setUserData(key);
            VisualizationPlugin.getInstance().visualize(text1);
            VisualizationPlugin.getInstance().visualize(text2);
        }
    }
    
    private static final IDoubleCalculator VOLUME_CALCULATOR = new IDoubleCalculator() {
        @Override
        public double calculateValue(IComponent component) {
            // The cast throws ClassCastException unless the component is an SEntity.
            return QtoUtils.getVolume((SEntity) component);
        }
    };
}

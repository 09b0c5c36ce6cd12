/*
 * Copies IFC property data, delivered as nested lists, into property sets that are attached to an
 * SEntity as extension properties. importIFCPropertySets reads the list in params[1] and picks a
 * handler for each entry by its value kind. Single and enumerated values become typed properties,
 * list and bounded values become a Vector of their values, table values are skipped, and other
 * kinds are reported. The entity is stored in a field that the helpers read, so calls on one
 * instance must not overlap. Property sets are created on first use with source "IFC".
 */
package com.renlerex.sae.cad;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class IfcPropertiesImporter {
    /**
     * Pairs a raw value with its IFC data type name, such as "IfcReal".
     */
    private class IfcValue {
        Object ifcValue;
        String ifcValueDatatype;

        IfcValue(Object val, String dataType) {
            ifcValue = val;
            ifcValueDatatype = dataType;
        }
    }
    
    /**
     * Maps each IFC data type name to the Java class a value needs for a typed property; names not
     * listed here lead to ObjectProperty.
     */
    private static HashMap<String, Class<?>> propertyTypeToClassMap;
    private static HashMap <String, Integer> quantityTypes;
    static {
        propertyTypeToClassMap = new HashMap<String, Class<?>>();
        propertyTypeToClassMap.put("IfcInteger", Integer.class);
        propertyTypeToClassMap.put("IfcReal", Double.class);
        propertyTypeToClassMap.put("IfcBoolean", Boolean.class);
        propertyTypeToClassMap.put("IfcIdentifier", String.class);
        propertyTypeToClassMap.put("IfcText", String.class);
        propertyTypeToClassMap.put("IfcLabel", String.class);
        propertyTypeToClassMap.put("IfcLogical", Boolean.class);
        propertyTypeToClassMap.put("IfcPositiveLengthMeasure", Double.class);
        propertyTypeToClassMap.put("IfcLengthMeasure", Double.class);
        propertyTypeToClassMap.put("IfcVolumeMeasure", Double.class);
        propertyTypeToClassMap.put("IfcAreaMeasure", Double.class);
        
        // quantity types: 1 = length, 2 = area, 3 = volume
        quantityTypes = new HashMap<String, Integer>();
        quantityTypes.put("IfcPositiveLengthMeasure", 1);
        quantityTypes.put("IfcLengthMeasure", 1);
        quantityTypes.put("IfcVolumeMeasure", 3);
        quantityTypes.put("IfcAreaMeasure", 2);
    }

    void setProperty(PropertySet pset, String propertyName, IfcValue ifcValue) {
        Object value = ifcValue.ifcValue;
        String propertyType = ifcValue.ifcValueDatatype;

        // The typed class is chosen only when the mapped class and the value's runtime class
        // agree. "IfcReal" with a Double gives DoubleProperty, while "IfcReal" with an Integer, or
        // an unmapped type name, gives ObjectProperty.
        Class<? extends Property> c = null;
        Class<?> valueClass = null;
        valueClass = propertyTypeToClassMap.get(propertyType);
        if (valueClass == String.class && value instanceof String)
            c = StringProperty.class;
        else if (valueClass == Double.class && value instanceof Double)
            c = DoubleProperty.class;
        else if (valueClass == Boolean.class && value instanceof Boolean)
            c = BooleanProperty.class;
        else if (valueClass == Integer.class && value instanceof Integer)
            c = IntegerProperty.class;
        else {
            c = ObjectProperty.class; 
        }
        @SuppressWarnings("unchecked")
        Property property = pset.setValue(propertyName, c, value, true);
        // For the four measure types the property is cast to DoubleProperty, and the class chosen
        // above is DoubleProperty only when the value is a Double.
        if(quantityTypes.containsKey(propertyType)) {
            ((DoubleProperty)property).setQuantityType(quantityTypes.get(propertyType));
            // lengths are converted from metres to millimetres
            if("IfcPositiveLengthMeasure".equals(propertyType) || "IfcLengthMeasure".equals(propertyType)) {
                // For example, a length of 2.5 becomes 2500.0; area and volume values are not
                // scaled.
                double length = ((DoubleProperty)property).getDoubleValue();
                ((DoubleProperty)property).setDoubleValue(length * 1000);
            }
        }

    }

    
    /*
     *  Import IFC properties.
     *  params[1] is a list of properties; each property is a list of
     *  property set name, property name, IfcValue type (SINGLE_VALUE,
     *  LIST_VALUE, BOUNDED_VALUE, ENUMERATED_VALUE or TABLE_VALUE),
     *  followed by the value data of that type.
     */
    SEntity entity = null;
    /**
     * Stored so that getPropertySet can attach new sets to this entity.
     */
    void importIFCPropertySets(Object[] params, SEntity entity) {
        this.entity = entity;
        // Each inner list holds the set name, the property name, the value kind, and then data for
        // that kind, for example ["Pset_WallCommon", "IsExternal", "SINGLE_VALUE", true,
        // "IfcBoolean"]; params[0] is not read here.
        List<List<Object>> propertySets = (List)params[1];
        for (List<Object> property : propertySets) {
            int i = 0;
            String propertySetName = (String)property.get(i++);
            String propertyName = (String)property.get(i++);
            String ifcValueType = (String)property.get(i++);
            if ("SINGLE_VALUE".equals(ifcValueType)) {
                Object value = property.get(i++);
                String ifcValueDataType = (String) property.get(i++);
                IfcValue ifcValue = new IfcValue(value, ifcValueDataType);
                importSingleValue(propertySetName, propertyName, ifcValue);
            } else if ("LIST_VALUE".equals(ifcValueType)) {
                List<Object> listValuePairs = (List<Object>)property.get(i++);
                importListValue(propertySetName, propertyName, listValuePairs);
            } else if ("BOUNDED_VALUE".equals(ifcValueType)) {
                List<Object> listValuePairs = (List<Object>)property.get(i++);
                importBoundedValue(propertySetName, propertyName, listValuePairs);
            } else if ("ENUMERATED_VALUE".equals(ifcValueType)) {
                Object value = property.get(i++);
                String ifcValueDataType = (String) property.get(i++);
                IfcValue ifcValue = new IfcValue(value, ifcValueDataType);
                importEnumeratedValue(propertySetName, propertyName, ifcValue);
            } else if ("TABLE_VALUE".equals(ifcValueType)) {
                // Table values are skipped without any message.
                continue;
            } else {
                // An unknown kind is reported and skipped, and the remaining entries are still
                // imported.
                System.err.println(ifcValueType + " not supported!");
            }
        }
    }

    /**
     * Enumerated values take the same path as single values, including type mapping and length
     * scaling.
     */
    private void importEnumeratedValue(String propertySetName, String propertyName, IfcValue ifcValue) {
        importSingleValue(propertySetName, propertyName, ifcValue);
    }

    /**
     * Bounded values are stored like lists, as a Vector of their values.
     */
    private void importBoundedValue(String propertySetName, String propertyName, List<Object> listValuePairs) {
        importListValue(propertySetName, propertyName, listValuePairs);
    }

    // listValuePairs alternates value and type; only the values are kept
    private void importListValue(String propertySetName, String propertyName, List<Object> listValuePairs) {
        int i = 0;
        Object value = null;
        String type = null;
        // For example, [1.0, "IfcReal", 2.0, "IfcReal"] gives the Vector [1.0, 2.0]; the types are
        // dropped, so no length scaling happens. A list of odd length throws
        // IndexOutOfBoundsException on the unpaired last value.
        Vector<Object> values = new Vector<Object>(listValuePairs.size() / 2);
        while (i < listValuePairs.size()) {
            value = listValuePairs.get(i++);
            type = (String) listValuePairs.get(i++);
            values.add(value);
        }
        PropertySet pset = getPropertySet(propertySetName);
        // The Vector is stored as an ObjectProperty whatever its elements are.
        pset.setValue(propertyName, ObjectProperty.class, values, true);
    }

    private void importSingleValue(String propertySetName, String propertyName, IfcValue ifcValue) {
        PropertySet pset = getPropertySet(propertySetName);
        setProperty(pset, propertyName, ifcValue);
    }
    
    private PropertySet getPropertySet(String propertySetName) {
        // An existing set under this name is reused, so several entries with the same set name end
        // up in one set.
        PropertySet pset = (PropertySet) entity.getExtensionProperty(propertySetName);
        if (pset == null) {
            pset = new PropertySet(entity);
            pset.setSource("IFC");
            entity.addExtensionProperty(propertySetName, pset);
        }
        return pset;
    }
}

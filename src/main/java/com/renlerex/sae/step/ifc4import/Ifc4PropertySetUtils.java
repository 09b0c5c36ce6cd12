/*
 * Turns IFC4 property sets, element quantities, door and window lining and panel definitions, and
 * selected tendon, reinforcing and opening attributes into PropertySet objects. These sets are
 * attached as extension properties to entities already imported into the model. Each IFC value is
 * turned into a Java value by a ValueConverter found by the value's runtime class in
 * valueConverters. That converter also picks the Property class and may stamp a quantity type once
 * the property exists. Every finished set passes through getCachedPropertySet, which swaps it for
 * an equal set already known so that entities share one instance, so callers must keep the
 * returned set. mergeTypeAndInstancePropertySets folds whatever type sets exist when it is called
 * into same-named entity sets, so it has effect only after the type exports have attached them.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.NUMBER;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.step.ifc4.IFCAMOUNTOFSUBSTANCEMEASURE;
import com.renlerex.sae.step.ifc4.IFCAREAMEASURE;
import com.renlerex.sae.step.ifc4.IFCBOOLEAN;
import com.renlerex.sae.step.ifc4.IFCCOMPLEXNUMBER;
import com.renlerex.sae.step.ifc4.IFCCOMPLEXPROPERTY;
import com.renlerex.sae.step.ifc4.IFCCONTEXTDEPENDENTMEASURE;
import com.renlerex.sae.step.ifc4.IFCCOUNTMEASURE;
import com.renlerex.sae.step.ifc4.IFCDATETIME;
import com.renlerex.sae.step.ifc4.IFCDERIVEDMEASUREVALUE;
import com.renlerex.sae.step.ifc4.IFCDESCRIPTIVEMEASURE;
import com.renlerex.sae.step.ifc4.IFCDOOR;
import com.renlerex.sae.step.ifc4.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCELECTRICCURRENTMEASURE;
import com.renlerex.sae.step.ifc4.IFCELEMENTQUANTITY;
import com.renlerex.sae.step.ifc4.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc4.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc4.IFCINTEGER;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCLOGICAL;
import com.renlerex.sae.step.ifc4.IFCLUMINOUSINTENSITYMEASURE;
import com.renlerex.sae.step.ifc4.IFCMASSMEASURE;
import com.renlerex.sae.step.ifc4.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCNUMERICMEASURE;
import com.renlerex.sae.step.ifc4.IFCOBJECT;
import com.renlerex.sae.step.ifc4.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc4.IFCOBJECTREFERENCESELECT;
import com.renlerex.sae.step.ifc4.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc4.IFCPHYSICALCOMPLEXQUANTITY;
import com.renlerex.sae.step.ifc4.IFCPHYSICALQUANTITY;
import com.renlerex.sae.step.ifc4.IFCPHYSICALSIMPLEQUANTITY;
import com.renlerex.sae.step.ifc4.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc4.IFCPOSITIVEPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCPOSITIVERATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCPROPERTY;
import com.renlerex.sae.step.ifc4.IFCPROPERTYBOUNDEDVALUE;
import com.renlerex.sae.step.ifc4.IFCPROPERTYENUMERATEDVALUE;
import com.renlerex.sae.step.ifc4.IFCPROPERTYLISTVALUE;
import com.renlerex.sae.step.ifc4.IFCPROPERTYREFERENCEVALUE;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc4.IFCQUANTITYAREA;
import com.renlerex.sae.step.ifc4.IFCQUANTITYCOUNT;
import com.renlerex.sae.step.ifc4.IFCQUANTITYLENGTH;
import com.renlerex.sae.step.ifc4.IFCQUANTITYTIME;
import com.renlerex.sae.step.ifc4.IFCQUANTITYVOLUME;
import com.renlerex.sae.step.ifc4.IFCQUANTITYWEIGHT;
import com.renlerex.sae.step.ifc4.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc4.IFCREAL;
import com.renlerex.sae.step.ifc4.IFCREINFORCINGBAR;
import com.renlerex.sae.step.ifc4.IFCREINFORCINGMESH;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCROOT;
import com.renlerex.sae.step.ifc4.IFCSIMPLEPROPERTY;
import com.renlerex.sae.step.ifc4.IFCSOLIDANGLEMEASURE;
import com.renlerex.sae.step.ifc4.IFCTENDON;
import com.renlerex.sae.step.ifc4.IFCTEXT;
import com.renlerex.sae.step.ifc4.IFCTHERMODYNAMICTEMPERATUREMEASURE;
import com.renlerex.sae.step.ifc4.IFCTIMEMEASURE;
import com.renlerex.sae.step.ifc4.IFCTIMESTAMP;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc4.IFCVALUE;
import com.renlerex.sae.step.ifc4.IFCVOLUMEMEASURE;
import com.renlerex.sae.step.ifc4.IFCWINDOW;
import com.renlerex.sae.step.ifc4.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCWINDOWPANELPROPERTIES;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.sai.pmi.IProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

/**
 * Holds the converter table and the lazily filled set cache for one Ifc4Interface; both live as
 * long as this object, so sets built by different export calls on the same instance are
 * deduplicated against each other.
 */
class Ifc4PropertySetUtils
{
    /**
     * Source tag given to the sets created here; clearIFCPropertySets removes extension properties
     * by this tag.
     */
    private static final String IFC_SOURCE = "IFC";
    /**
     * Name shared by the overall-dimension set and the tendon and reinforcing sets, so all of them
     * use the same extension property name on an entity.
     */
    private static final String IFC_DIMENSIONS = "Ifc Dimensions";
    
    /**
     * Supplies the unit conversions for measures and the model whose imported objects and cached
     * sets are used.
     */
    private final Ifc4Interface ifc4;
    
    /**
     * Keys are exact IFC value classes and values their converters; some classes are registered
     * with null, which lookups treat the same as an absent key.
     */
    private final HashMap valueConverters = new HashMap();
    
    
    /**
     * Creates or updates the named property through PropertySet.setValue. A failure is printed and
     * swallowed, so one unreadable value does not stop the rest of the set. finishProperty runs
     * only when a property came back, so a quantity type is never stamped after a failed write.
     */
    private void setValue(PropertySet set, String propertyName, Class propertyClass, Object value,
        ValueConverter converter)
    {
        Property property = null;
        try
        {
            property = set.setValue(propertyName, propertyClass, value, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if ((converter != null) && (property != null))
        {
            converter.finishProperty(property);
        }
    }
    
    /**
     * Pairs a conversion from an IFC value to a plain Java value with the Property class used to
     * store it. Every subclass here returns null for null input, either directly, through a failed
     * instanceof, or by delegating. The caller still stores a property holding that null.
     */
    private abstract class ValueConverter
    {
        private final Class propertyClass;
        
        
        private ValueConverter(Class propertyClass)
        {
            this.propertyClass = propertyClass;
        }
        
        
        /**
         * Hook called on the created property after setValue; the default leaves the property as
         * it is.
         */
        public void finishProperty(@SuppressWarnings("unused") Property property)
        {
            return;
        }
        
        
        protected Class getPropertyClass()
        {
            return propertyClass;
        }
        
        
        protected abstract Object convert(Object ifcObject);
    }
    
    /**
     * Used for identifiers, labels, texts and descriptive measures, which are stored as their
     * string value.
     */
    private final ValueConverter stringConverter = new ValueConverter(StringProperty.class)
    {
        
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return ((STRING)ifcObject).getStringValue();
        }
    };
    
    /**
     * Stores the raw REAL value with no unit conversion; it is registered for measures such as
     * time, mass, temperature and current, whose values are kept as read.
     */
    private final ValueConverter realConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(((REAL)ifcObject).getValue());
        }
    };
    
    private final ValueConverter booleanConverter = new ValueConverter(BooleanProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return ((IFCBOOLEAN)ifcObject).getBooleanValue();
        }
    };
    
    private final ValueConverter integerConverter = new ValueConverter(IntegerProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Integer(((IFCINTEGER)ifcObject).getValue());
        }
    };
    
    /**
     * Logical values are stored as their string value in a StringProperty, not as a
     * BooleanProperty.
     */
    private final ValueConverter logicalConverter = new ValueConverter(StringProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            
            return ((IFCLOGICAL)ifcObject).getStringValue();
        }
    };
    
    /**
     * Converts through ifc4's length conversion, and finishProperty then marks the new property
     * with quantity type 1. The area and volume converters follow the same pattern with types 2
     * and 3, and the plane angle converter with type 5.
     */
    private final ValueConverter lengthConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(ifc4.convertLengthMeasure((REAL)ifcObject));
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            ((DoubleProperty)property).setQuantityType(1);
        }
    };
    
    private final ValueConverter areaConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(ifc4.convertAreaMeasure((REAL)ifcObject));
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            ((DoubleProperty)property).setQuantityType(2);
        }
    };
    
    private final ValueConverter volumeConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(ifc4.convertVolumeMeasure((REAL)ifcObject));
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            ((DoubleProperty)property).setQuantityType(3);
        }
    };
    
    /**
     * Casts to the positive length type and delegates to lengthConverter, so null handling and
     * unit conversion are the same as for plain lengths. finishProperty then sets the same
     * quantity type 1.
     */
    private final ValueConverter positiveLenghtConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            return lengthConverter.convert((IFCPOSITIVELENGTHMEASURE)ifcObject);
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            ((DoubleProperty)property).setQuantityType(1);
        }
    };
    
    /**
     * Reads NUMBER.getValue without unit conversion; it is used for numeric and count measures, so
     * a count ends up as a Double.
     */
    private final ValueConverter numberConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(((NUMBER)ifcObject).getValue());
        }
    };
    
    private final ValueConverter planeAngleConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject == null)
            {
                return null;
            }
            return new Double(ifc4.convertPlaneAngleMeasure((REAL)ifcObject));
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            ((DoubleProperty)property).setQuantityType(5);
        }
    };
    
    /**
     * Delegates to planeAngleConverter for null handling, unit conversion and the quantity type.
     */
    private final ValueConverter positivePlaneAngleConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            return planeAngleConverter.convert((IFCPOSITIVEPLANEANGLEMEASURE)ifcObject);
        }
        
        
        @Override
        public void finishProperty(Property property)
        {
            planeAngleConverter.finishProperty(property);
        }
    };
    
    /**
     * Sends both positive and normalised ratio measures through realConverter; any other input,
     * null included, yields null. The plain ratio measure is registered straight to realConverter
     * instead.
     */
    private final ValueConverter ratioConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject instanceof IFCPOSITIVERATIOMEASURE)
            {
                return realConverter.convert((IFCPOSITIVERATIOMEASURE)ifcObject);
            }
            if (ifcObject instanceof IFCNORMALISEDRATIOMEASURE)
            {
                return realConverter.convert((IFCNORMALISEDRATIOMEASURE)ifcObject);
            }
            return null;
        }
    };
    
    /**
     * Converts a list element by element, each with the converter for its own class, then
     * collapses the result. No values gives null, one value gives that value alone, and more give
     * a Vector. For example, [IFCLABEL "A"] becomes the String "A", while [REAL 1.0, REAL 2.0]
     * becomes a Vector of two Doubles.
     */
    private final ValueConverter listConverter = new ValueConverter(ObjectProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            // List.equals compares contents, so any empty list, an empty Vector included, matches
            // here and yields null.
            if ((ifcObject == null) || ifcObject.equals(Collections.EMPTY_LIST))
            {
                return null;
            }
            
            Vector<IFCVALUE> listValues = (Vector<IFCVALUE>)ifcObject;
            
            Vector value = new Vector(listValues.size());
            
            int i = 0;
            for (Iterator iter = listValues.iterator(); iter.hasNext(); i++)
            {
                IFCVALUE nominalValue = (IFCVALUE)iter.next();
                // Null elements are skipped. For a bounded value with no lower bound, [null,
                // upper] therefore shrinks to one entry and the upper bound is stored alone.
                if (nominalValue != null)
                {
                    // Uses the fallback lookup, so subclasses of derived measure values and
                    // ENUMERATION are handled; elements without a converter are dropped and
                    // reported on stderr.
                    ValueConverter converter = getValueConverter(nominalValue.getClass());
                    if (converter != null)
                    {
                        // A converter can still return null; that null is added and counts toward
                        // the size checks below.
                        value.add(converter.convert(nominalValue));
                    }
                }
            }
            
            if (value.size() == 0)
            {
                return null;
            }
            if (value.size() == 1)
            {
                return value.get(0);
            }
            return value;
        }
    };
    
    /**
     * Accepts REAL or INTEGER and widens both to Double, so INTEGER 3 becomes 3.0; anything else
     * yields null.
     */
    private final ValueConverter derivedConverter = new ValueConverter(DoubleProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject instanceof REAL)
            {
                REAL real = (REAL)ifcObject;
                return new Double(real.getValue());
            }
            if (ifcObject instanceof INTEGER)
            {
                INTEGER integer = (INTEGER)ifcObject;
                return new Double(integer.getValue());
            }
            return null;
        }
    };
    
    /**
     * Stores the enumeration's key as text; subclasses of ENUMERATION reach this converter through
     * the fallback in getValueConverter.
     */
    private final ValueConverter enumerationConverter = new ValueConverter(StringProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject instanceof ENUMERATION)
            {
                return ((ENUMERATION)ifcObject).getKey();
            }
            return null;
        }
    };
    
    private final ValueConverter timeStampConverter = new ValueConverter(DateProperty.class)
    {
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject instanceof IFCTIMESTAMP)
            {
                IFCTIMESTAMP ifctime = (IFCTIMESTAMP)ifcObject;
                // The IFC value is read as seconds since the epoch and scaled to the milliseconds
                // Date expects: 86400 becomes 86,400,000 ms, one day after the epoch.
                long secondsSince1970 = ifctime.getValue();
                return new Date(secondsSince1970 * 1000);
            }
            return null;
        }
    };
    
    private final ValueConverter dateTimeConverter = new ValueConverter(DateProperty.class)
    {
        // One formatter per converter instance, reused on every call. Its pattern reads a date, a
        // literal T and a time to whole seconds, with no zone or fraction.
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        
        @Override
        protected Object convert(Object ifcObject)
        {
            if (ifcObject instanceof IFCDATETIME)
            {
                IFCDATETIME ifcDateTime = (IFCDATETIME)ifcObject;
                Calendar ifcDate = Utils.getCalander(ifcDateTime.getStringValue(), format);
                // A null calendar from Utils.getCalander falls through and the value becomes null.
                if (ifcDate != null)
                {
                    // Clears the millisecond field so two equal date-times give equal Date values.
                    ifcDate.set(Calendar.MILLISECOND, 0);
                    return ifcDate.getTime();
                }
            }
            return null;
        }
    };
    
    
    /**
     * Registers converters by exact runtime class. getValue matches only these keys, while
     * getValueConverter also falls back for subclasses of derived measure values and ENUMERATION.
     * Solid angle, amount of substance and complex number are registered with null, so their
     * values get no converter. Vector is the key for raw list values passed without an explicit
     * converter.
     */
    Ifc4PropertySetUtils(Ifc4Interface ifc4)
    {
        this.ifc4 = ifc4;
        
        valueConverters.put(IFCINTEGER.class, integerConverter);
        valueConverters.put(IFCREAL.class, realConverter);
        valueConverters.put(IFCBOOLEAN.class, booleanConverter);
        valueConverters.put(IFCIDENTIFIER.class, stringConverter);
        valueConverters.put(IFCTEXT.class, stringConverter);
        valueConverters.put(IFCLABEL.class, stringConverter);
        valueConverters.put(IFCLOGICAL.class, logicalConverter);
        valueConverters.put(IFCVOLUMEMEASURE.class, volumeConverter);
        valueConverters.put(IFCTIMEMEASURE.class, realConverter);
        valueConverters.put(IFCTIMESTAMP.class, timeStampConverter);
        valueConverters.put(IFCTHERMODYNAMICTEMPERATUREMEASURE.class, realConverter);
        valueConverters.put(IFCSOLIDANGLEMEASURE.class, null);
        valueConverters.put(IFCPOSITIVERATIOMEASURE.class, ratioConverter);
        valueConverters.put(IFCRATIOMEASURE.class, realConverter);
        valueConverters.put(IFCPOSITIVEPLANEANGLEMEASURE.class, positivePlaneAngleConverter);
        valueConverters.put(IFCPLANEANGLEMEASURE.class, planeAngleConverter);
        valueConverters.put(IFCPARAMETERVALUE.class, realConverter);
        valueConverters.put(IFCNUMERICMEASURE.class, numberConverter);
        valueConverters.put(IFCMASSMEASURE.class, realConverter);
        // Both length kinds end with the same unit conversion and quantity type 1; only the cast
        // differs.
        valueConverters.put(IFCPOSITIVELENGTHMEASURE.class, positiveLenghtConverter);
        valueConverters.put(IFCLENGTHMEASURE.class, lengthConverter);
        valueConverters.put(IFCELECTRICCURRENTMEASURE.class, realConverter);
        valueConverters.put(IFCDESCRIPTIVEMEASURE.class, stringConverter);
        valueConverters.put(IFCCOUNTMEASURE.class, numberConverter);
        valueConverters.put(IFCCONTEXTDEPENDENTMEASURE.class, realConverter);
        valueConverters.put(IFCAREAMEASURE.class, areaConverter);
        valueConverters.put(IFCAMOUNTOFSUBSTANCEMEASURE.class, null);
        valueConverters.put(IFCLUMINOUSINTENSITYMEASURE.class, realConverter);
        valueConverters.put(IFCNORMALISEDRATIOMEASURE.class, ratioConverter);
        valueConverters.put(IFCCOMPLEXNUMBER.class, null);
        valueConverters.put(Vector.class, listConverter);
        valueConverters.put(IFCDERIVEDMEASUREVALUE.class, derivedConverter);
        valueConverters.put(ENUMERATION.class, enumerationConverter);
        valueConverters.put(IFCDATETIME.class, dateTimeConverter);
    }
    
    
    /**
     * Converts as getValue does and returns the result's toString, or null when there is no value
     * or no converter; a converted Double 2.5 gives "2.5".
     */
    String getStringValue(IFCVALUE ifcvalue)
    {
        String stringValue = null;
        Object value = getValue(ifcvalue);
        if (value != null)
        {
            stringValue = value.toString();
        }
        return stringValue;
    }
    
    
    /**
     * Exact-class lookup only, with no subclass fallback and no stderr report; null input and
     * unregistered classes give null.
     */
    Object getValue(IFCVALUE ifcvalue)
    {
        Object value = null;
        if (ifcvalue != null)
        {
            ValueConverter converter =
                (ValueConverter)valueConverters.get(ifcvalue.getClass());
            if (converter != null)
            {
                value = converter.convert(ifcvalue);
            }
        }
        return value;
    }
    
    /**
     * Tries the exact class first. On a miss, any subclass of derived measure value or ENUMERATION
     * uses the converter registered for that base class. A class still without a converter,
     * including those registered with null, is reported on stderr and gives null.
     */
    private ValueConverter getValueConverter(Class clazz)
    {
        ValueConverter converter = (ValueConverter)valueConverters.get(clazz);
        if (converter == null)
        {
            if (IFCDERIVEDMEASUREVALUE.class.isAssignableFrom(clazz))
            {
                converter = (ValueConverter)valueConverters.get(IFCDERIVEDMEASUREVALUE.class);
            }
            else if (ENUMERATION.class.isAssignableFrom(clazz))
            {
                converter = (ValueConverter)valueConverters.get(ENUMERATION.class);
            }
        }
        if (converter == null)
        {
            System.err.println("Unsupported property set property value: "
                + clazz.getName());
        }
        return converter;
    }
    
    /**
     * Delegates to the entity to drop the extension properties tagged with IFC_SOURCE, the tag
     * that new sets created here are given.
     */
    void clearIFCPropertySets(SEntity entity)
    {
        entity.removeExtensionPropertiesWithSource(IFC_SOURCE);
    }
    
    
    /**
     * Builds each property set of a type object and attaches it to the imported type and to the
     * imported objects linked by each type relation. It returns early when the type has no sets or
     * no relation list, so such a type gets nothing here.
     */
    void export(IFCTYPEOBJECT ifctypeobject)
    {
        List<IFCPROPERTYSETDEFINITION> psets = ifctypeobject.getHasPropertySets();
        if ((psets == null) || psets.isEmpty())
        {
            return;
        }
        
        List<IFCRELDEFINESBYTYPE> typeOf = ifctypeobject.getTypes();
        if (typeOf == null)
        {
            return;
        }
        
        // May be null when the type was not imported; the sets then still go to the related
        // entities.
        SType type = ifc4.getImportedType(ifctypeobject);
        
        for (IFCRELDEFINESBYTYPE rel : typeOf)
        {
            List<IFCOBJECT> objects = rel.getRelatedObjects();
            
            // Copies into a list of the wider element type so collectEntities accepts it; objects
            // not found among the imported objects are left out.
            ArrayList<SEntity> entities = collectEntities(new ArrayList<IFCOBJECTDEFINITION>(objects));
            
            // Sets are rebuilt for each relation, so a type with two relations converts each
            // definition twice; for the second build the cache hands back the first instance.
            for (IFCPROPERTYSETDEFINITION pset : psets)
            {
                PropertySet parentPset = new PropertySet(null);
                parentPset.setSource(IFC_SOURCE);
                
                exportPropertySetDefinition(parentPset, pset);
                
                // From here on parentPset may be an instance shared with other entities and types,
                // so it must not be edited in place.
                parentPset = getCachedPropertySet(parentPset);
                
                // A set with no properties at all, such as one the plugin ignores, is not attached
                // to anything.
                if (parentPset.getProperties().hasNext())
                {
                    if (type != null)
                    {
                        type.addExtensionProperty(parentPset.getName(), parentPset);
                    }
                    
                    // The same instance goes to every entity and to the type, which is what
                    // mergePropertySets relies on when it compares by identity.
                    for (SEntity entity : entities)
                    {
                        entity.addExtensionProperty(parentPset.getName(), parentPset);
                    }
                }
            }
        }
    }
    
    /**
     * Converts the relation's single property set definition and attaches it, deduplicated through
     * the cache, to each related object already imported. The relating definition must be an
     * IFCPROPERTYSETDEFINITION, or the cast fails.
     */
    void export(IFCRELDEFINESBYPROPERTIES relation)
    {
        List<IFCOBJECTDEFINITION> relatedObjects = relation.getRelatedObjects();
        IFCPROPERTYSETDEFINITION relatingPropertySetDefinition =
            (IFCPROPERTYSETDEFINITION)relation.getRelatingPropertyDefinition();
        
        PropertySet parentPset = new PropertySet(null);
        parentPset.setSource(IFC_SOURCE);
        
        exportPropertySetDefinition(parentPset, relatingPropertySetDefinition);
        
        // Here the emptiness check comes before caching, so empty sets from this path never enter
        // the cache.
        if (parentPset.getProperties().hasNext())
        {
            parentPset = getCachedPropertySet(parentPset);
            
            ArrayList<SEntity> entities = collectEntities(relatedObjects);
            
            for (SEntity entity : entities)
            {
                entity.addExtensionProperty(parentPset.getName(), parentPset);
            }
        }
    }
    
    /**
     * Finds the imported entity by GlobalId and records the window's overall width and height; a
     * window that was not imported is skipped. The GlobalId must be non-null here, unlike in
     * collectEntities, which checks for it.
     */
    void exportOverallDimensions(IFCWINDOW window)
    {
        String guid = window.getGlobalId().getStringValue();

        SEntity sEntity = ifc4.getModel().getImportedObjects().get(guid);
        if (sEntity != null)
        {
            exportOverallDimensions(sEntity, window.getOverallWidth(),
                window.getOverallHeight());
        }
    }
    
    /**
     * Same lookup and update as the window overload, using the door's overall width and height.
     */
    void exportOverallDimensions(IFCDOOR door)
    {
        String guid = door.getGlobalId().getStringValue();
        
        SEntity sEntity = ifc4.getModel().getImportedObjects().get(guid);
        if (sEntity != null)
        {
            exportOverallDimensions(sEntity, door.getOverallWidth(), door.getOverallHeight());
        }
    }
    
    void mergeTypeAndInstancePropertySets(SModel model)
    {
        // Merge the property sets of each type into the property sets of the
        // entities defined by that type
        
        Enumeration<SType> types = model.getEntities(SType.class);
        while (types.hasMoreElements())
        {
            SType type = types.nextElement();

            // Collects the entities tied to this type by the defines-by-type relation; each is
            // merged with the type's sets in turn.
            SortedSet<SEntity> entities = type.getRelated(
                SType.DEFINES_BY_TYPE_RELATION, true, SEntity.class);
            
            for (SEntity entity : entities)
            {
                mergePropertySets(entity, type);
            }
        }
    }
    
    /**
     * For each set on the type, looks for a different instance with the same name on the entity
     * and replaces both with a union in which the entity's values win. Removals and additions are
     * collected first and applied after the loops, so the entity's property list is not changed
     * while it is being iterated.
     */
    private void mergePropertySets(SEntity entity, SType type)
    {
        Iterator<Property<?>> extensionProperties = type.getExtensionProperties();
        if (extensionProperties.hasNext()) // Only if the type has extension properties
        {
            ArrayList<PropertySet> psetsToRemove = new ArrayList<>();
            ArrayList<PropertySet> psetsToAdd = new ArrayList<>();

            Iterator<Property<?>> typeProperties = extensionProperties;
            while (typeProperties.hasNext())
            {
                Property<?> property = typeProperties.next();
                if (property instanceof PropertySet)
                {
                    PropertySet typePSet = (PropertySet)property;

                    // Search if the component has the same property set
                    
                    Iterator<Property<?>> instanceProperties = entity.getExtensionProperties();
                    while (instanceProperties.hasNext())
                    {
                        IProperty componentProperty = instanceProperties.next();
                        if (componentProperty instanceof PropertySet)
                        {
                            // Identity is checked first: the type's own instance, added to the
                            // entity by export(IFCTYPEOBJECT), has the same name but must not be
                            // merged with itself.
                            if (componentProperty != typePSet
                                && ((PropertySet)componentProperty).getName().equals(typePSet
                                    .getName()))
                            {
                                // Same name of the objects, create a new property set which
                                // contains all properties of the object and of the type
                                
                                psetsToRemove.add(typePSet);
                                
                                // Also queues the type's instance for removal from the entity, so
                                // after the merge only the union remains under that name.
                                PropertySet componentPset = (PropertySet)componentProperty;
                                PropertySet union = createUnionPset(componentPset, typePSet);

                                // Equal unions built for several entities collapse to one shared
                                // instance.
                                union = getCachedPropertySet(union);

                                // Replace the object pset with the union
                                psetsToRemove.add(componentPset);
                                psetsToAdd.add(union);
                            }
                        }
                    }
                }
            }
            
            // Removals run before additions; otherwise a union that the cache returns as the same
            // instance as a removed set would be added and then taken away again.
            for (PropertySet pset : psetsToRemove)
            {
                entity.removeExtensionProperty(pset);
            }
            for (PropertySet pset : psetsToAdd)
            {
                entity.addExtensionProperty(pset.getName(), pset);
            }
        }
    }
    
    @SuppressWarnings({
        "unchecked", "rawtypes"})
    private static void addCopy(PropertySet pset, Property<?> property)
    {
        Property<?> newProperty = pset.setValue(property.getName(), property.getClass(),
            property.getValue(), (property.getStatus() == 4));
        
        if (newProperty instanceof DoubleProperty && property instanceof DoubleProperty)
        {
            // Keep the quantity type of the copied value
            
            DoubleProperty dp = (DoubleProperty)property;
            DoubleProperty newDp = (DoubleProperty)newProperty;
            newDp.setQuantityType(dp.getQuantityType());
        }
    }
    
    /**
     * Builds the union of two same-named sets: first all of the entity's properties, then the
     * type's properties whose names are not yet present. For example, entity Width 1.0 with type
     * Width 2.0 and Depth 3.0 gives Width 1.0 and Depth 3.0. Name and source come from the
     * entity's set.
     */
    private PropertySet createUnionPset(PropertySet componentPset, PropertySet typePSet)
    {
        PropertySet union = new PropertySet(null);
        union.setName(componentPset.getName());
        union.setSource(componentPset.getSource());
        
        // All properties of componentPset
        
        Iterator<Property<?>> properties = componentPset.getProperties();
        while (properties.hasNext())
        {
            Property<?> componentProperty = properties.next();
            addCopy(union, componentProperty);
        }
        
        // All properties of typePSet
        
        Iterator<Property<?>> typeProperties = typePSet.getProperties();
        while (typeProperties.hasNext())
        {
            Property<?> typeProperty = typeProperties.next();
            
            // Keep property of componentPset, if they are defined
            // in the object and the type
            
            if (union.getProperty(typeProperty.getName()) == null)
            {
                addCopy(union, typeProperty);
            }
        }
        
        return union;
    }

    /**
     * Starts from a copy of an existing "Ifc Dimensions" set on the entity and updates width and
     * height in that copy. If there is none, a new set is made. The converted values are stored
     * with quantity type 1, the same type lengthConverter sets.
     */
    private void exportOverallDimensions(
        SEntity entity, IFCPOSITIVELENGTHMEASURE width, IFCPOSITIVELENGTHMEASURE height)
    {
        String psetName = IFC_DIMENSIONS;
        
        // The cast requires any extension property stored under this name to be a PropertySet.
        PropertySet pset = (PropertySet)entity.getExtensionProperty(IFC_DIMENSIONS);
        if (pset == null)
        {
            pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);
        }
        else
        {
            // The existing set may be a cached instance shared with other entities, so values go
            // into a fresh copy and the old set is only detached from this entity.
            PropertySet existing = pset;
            pset = new PropertySet(entity);
            pset.setSource(existing.getSource());
            pset.setName(existing.getName());
            Iterator<Property<?>> properties = existing.getProperties();
            while (properties.hasNext())
            {
                addCopy(pset, properties.next());
            }
            entity.removeExtensionProperty(existing);
        }
        
        // A new width property gets quantity type 1. An existing one, copied by addCopy, keeps its
        // own quantity type and only its value changes.
        double w = ifc4.convertPositiveLengthMeasure(width);
        String widthPropertyName = "Overall Width";
        DoubleProperty property = (DoubleProperty)pset.getProperty(widthPropertyName);
        if (property == null)
        {
            property = new DoubleProperty(entity, w, 1);
            pset.addProperty(widthPropertyName, property);
        }
        else
        {
            property.setValue(w, true);
        }
        
        double h = ifc4.convertPositiveLengthMeasure(height);
        String heightPropertyName = "Overall Height";
        DoubleProperty property1 = (DoubleProperty)pset.getProperty(heightPropertyName);
        if (property1 == null)
        {
            property1 = new DoubleProperty(entity, h, 1);
            pset.addProperty(heightPropertyName, property1);
        }
        else
        {
            property1.setValue(h, true);
        }
        
        // Deduplication comes last, after all edits, because once cached the set may be shared.
        pset = getCachedPropertySet(pset);
        
        entity.addExtensionProperty(pset.getName(), pset);
    }
    
    /**
     * Wraps a PropertySet as a HashMap key so that two sets match when mappingEquals says so and
     * hash by mappingHashCode, not by PropertySet's own equals and hashCode. A wrapped set must
     * not change after it is used as a key, or its hash no longer matches its bucket.
     */
    private class PropertySetCacheNode
    {
        private final PropertySet pset;
        private boolean initialized = false;
        private int hashCode = 0;
        
        
        PropertySetCacheNode(PropertySet pset)
        {
            this.pset = pset;
        }
        
        
        public String toString()
        {
            return pset.getName();
        }
        
        
        /**
         * Delegates to mappingHashCode so that sets equal under mappingEquals land in the same
         * bucket.
         */
        public int hashCode()
        {
            if (!initialized)
            {
                hashCode = pset.mappingHashCode();
            }
            return hashCode;
        }
        
        
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            PropertySetCacheNode other = (PropertySetCacheNode)obj;
            // A node around a null set equals only another node around null.
            if (pset == null)
            {
                if (other.pset != null)
                {
                    return false;
                }
            }
            else
            {
                if (!pset.mappingEquals(other.pset))
                {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Keys are PropertySetCacheNode wrappers and values the wrapped PropertySet; the map is
     * created on first use.
     */
    private HashMap psetCache = null;
    
    /**
     * Counts the built sets that were discarded because an equal set was already cached.
     */
    int nrCached = 0;
    
    /**
     * On the first call, seeds the cache with the model's already cached sets, so equal sets built
     * now reuse them. It returns the equal set already known, deleting the argument, or stores and
     * returns the argument itself. For example, two entities each building {Width 1.0} end up with
     * one instance, and nrCached rises by one.
     */
    private PropertySet getCachedPropertySet(PropertySet parentSet)
    {
        if (psetCache == null)
        {
            psetCache = new HashMap(1001);
            
            Collection<PropertySet> psets = ifc4.getModel().getCachedPropertySets();
            for (PropertySet pset : psets)
            {
                PropertySetCacheNode node = new PropertySetCacheNode(pset);
                psetCache.put(node, pset);
            }
        }
        
        PropertySetCacheNode node = new PropertySetCacheNode(parentSet);
        PropertySet cached = (PropertySet)psetCache.get(node);
        if (cached == null)
        {
            psetCache.put(node, parentSet);
            cached = parentSet;
        }
        else
        {
            // The discarded set is deleted because nothing will attach it; callers must not use it
            // afterwards.
            parentSet.delete();
            nrCached++;
        }
        return cached;
    }
    
    /**
     * Returns a snapshot copy of the cached sets, or the immutable empty list when nothing has
     * been cached yet, so changes to the result do not reach the cache.
     */
    Collection getCachedPropertySets()
    {
        Collection psets = Collections.EMPTY_LIST;
        if (psetCache != null)
        {
            psets = new ArrayList<>(psetCache.values());
            return psets;
        }
        return psets;
    }
    
    /**
     * Resolves related IFC objects to imported entities by GlobalId string, keeping the input
     * order. Objects with no GlobalId, objects not imported and null elements are skipped
     * silently; elements that are not IFCROOT are reported on stderr.
     */
    private ArrayList<SEntity> collectEntities(List<IFCOBJECTDEFINITION> relatedObjects)
    {
        ArrayList<SEntity> entities = new ArrayList<>();
        entities.ensureCapacity(relatedObjects.size());
        
        for (Object object : relatedObjects)
        {
            if (object instanceof IFCROOT)
            {
                IFCROOT ifcObject = (IFCROOT)object;
                IFCGLOBALLYUNIQUEID globalId = ifcObject.getGlobalId();
                if (globalId != null)
                {
                    String uid = globalId.getStringValue();
                    
                    SEntity entity = ifc4.getModel().getImportedObjects().get(uid);
                    if (entity != null)
                    {
                        entities.add(entity);
                    }
                }
            }
            else
            {
                if (object != null)
                {
                    Class clazz = object.getClass();
                    System.err.println("Invalid Vector<IFCOBJECT> element " + clazz);
                }
            }
        }
        
        return entities;
    }
    
    /**
     * Fills parentPset's name and properties according to the kind of definition. Property sets
     * and element quantities go through their members, while door and window lining and panel
     * definitions map their attributes to fixed names. A null definition, or a kind not listed,
     * leaves parentPset unnamed and empty.
     */
    private void exportPropertySetDefinition(PropertySet parentPset,
        IFCPROPERTYSETDEFINITION relatingPropertySetDefinition)
    {
        if (relatingPropertySetDefinition == null)
        {
            return;
        }
        
        IFCLABEL propertySetName = relatingPropertySetDefinition.getName();
        String setName = null;
        if (propertySetName != null)
        {
            setName = propertySetName.getStringValue();
        }
        
        if (relatingPropertySetDefinition instanceof IFCPROPERTYSET)
        {
            // An unnamed set falls back to a fixed name so the extension property still has a key.
            if (setName == null)
            {
                setName = "IfcPropertySet";
            }
            parentPset.setName(setName);
            
            // An ignored set still gets its name but no properties, so callers drop it as empty.
            if (!IfcPlugin.getInstance().isPropertySetIgnored(setName))
            {
                IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET)relatingPropertySetDefinition;
                
                for (IFCPROPERTY ifcProperty : ifcPropertySet.getHasProperties())
                {
                    export(parentPset, null, ifcProperty);
                }
            }
        }
        else if (relatingPropertySetDefinition instanceof IFCELEMENTQUANTITY)
        {
            IFCELEMENTQUANTITY ifcElementQuantity = (IFCELEMENTQUANTITY)relatingPropertySetDefinition;
            
            List<IFCPHYSICALQUANTITY> quantities = ifcElementQuantity.getQuantities();
            // getQuantities must not return null; an empty list leaves the set unnamed and empty.
            if (!quantities.isEmpty())
            {
                if (setName == null)
                {
                    setName = "IfcElementQuantity";
                }
                parentPset.setName(setName);
                
                if (!IfcPlugin.getInstance().isPropertySetIgnored(setName))
                {
                    for (IFCPHYSICALQUANTITY ifcPhysicalQuantity : quantities)
                    {
                        export(parentPset, null, ifcPhysicalQuantity);
                    }
                }
            }
        }
        else if (relatingPropertySetDefinition instanceof IFCDOORLININGPROPERTIES)
        {
            // Lining and panel definitions are not checked against the plugin's ignore list and
            // take a fixed name even when the definition has its own. Null attributes are skipped
            // by the three-argument export, so only present values become properties.
            IFCDOORLININGPROPERTIES doorLining = (IFCDOORLININGPROPERTIES)relatingPropertySetDefinition;
            
            String psetName = "IfcDoorLiningProperties";
            parentPset.setName(psetName);
            
            export(parentPset, "LiningDepth", doorLining.getLiningDepth());
            export(parentPset, "LiningThickness", doorLining.getLiningThickness());
            export(parentPset, "ThresholdDepth", doorLining.getThresholdDepth());
            export(parentPset, "ThresholdThickness", doorLining.getThresholdThickness());
            export(parentPset, "TransomThickness", doorLining.getTransomThickness());
            export(parentPset, "TransomOffset", doorLining.getTransomOffset());
            export(parentPset, "LiningOffset", doorLining.getLiningOffset());
            export(parentPset, "ThresholdOffset", doorLining.getThresholdOffset());
            export(parentPset, "CasingThickness", doorLining.getCasingThickness());
            export(parentPset, "CasingDepth", doorLining.getCasingDepth());
        }
        else if (relatingPropertySetDefinition instanceof IFCDOORPANELPROPERTIES)
        {
            IFCDOORPANELPROPERTIES doorPanel = (IFCDOORPANELPROPERTIES)relatingPropertySetDefinition;
            
            // Same fixed-name mapping as the door lining branch above, applied to the panel
            // attributes.
            String psetName = "IfcDoorPanelProperties";
            parentPset.setName(psetName);
            
            export(parentPset, "PanelDepth", doorPanel.getPanelDepth());
            export(parentPset, "PanelOperation", doorPanel.getPanelOperation());
            export(parentPset, "PanelWidth", doorPanel.getPanelWidth());
            export(parentPset, "PanelPosition", doorPanel.getPanelPosition());
        }
        else if (relatingPropertySetDefinition instanceof IFCWINDOWLININGPROPERTIES)
        {
            IFCWINDOWLININGPROPERTIES windowLining =
                (IFCWINDOWLININGPROPERTIES)relatingPropertySetDefinition;
            
            // Same pattern as the door lining branch; null attributes add nothing.
            String psetName = "IfcWindowLiningProperties";
            parentPset.setName(psetName);
            
            export(parentPset, "LiningDepth", windowLining.getLiningDepth());
            export(parentPset, "LiningThickness", windowLining.getLiningThickness());
            export(parentPset, "TransomThickness", windowLining.getTransomThickness());
            export(parentPset, "MullionThickness", windowLining.getMullionThickness());
            export(parentPset, "FirstTransomOffset", windowLining.getFirstTransomOffset());
            export(parentPset, "SecondTransomOffset", windowLining.getSecondTransomOffset());
            export(parentPset, "FirstMullionOffset", windowLining.getFirstMullionOffset());
            export(parentPset, "SecondMullionOffset", windowLining.getSecondMullionOffset());
        }
        else if (relatingPropertySetDefinition instanceof IFCWINDOWPANELPROPERTIES)
        {
            IFCWINDOWPANELPROPERTIES windowPanel = (IFCWINDOWPANELPROPERTIES)relatingPropertySetDefinition;
            
            // Same pattern as the other lining and panel branches, with the window panel's
            // attributes.
            String psetName = "IfcWindowPanelProperties";
            parentPset.setName(psetName);
            
            export(parentPset, "OperationType", windowPanel.getOperationType());
            export(parentPset, "PanelPosition", windowPanel.getPanelPosition());
            export(parentPset, "FrameDepth", windowPanel.getFrameDepth());
            export(parentPset, "FrameThickness", windowPanel.getFrameThickness());
        }
    }
    
    /**
     * Adds one property per simple quantity. A complex quantity recurses with its own name as the
     * prefix, so a complex "Layer" holding "Width" gives "Layer.Width", and deeper nesting extends
     * the chain. A quantity without a name is skipped together with any children.
     */
    private void export(PropertySet parentPset, String prefix,
        IFCPHYSICALQUANTITY ifcPhysicalQuantity)
    {
        IFCLABEL name = ifcPhysicalQuantity.getName();
        if (name == null)
        {
            return;
        }
        String propertyName = name.getStringValue();
        if (prefix != null)
        {
            propertyName = prefix + "." + propertyName;
        }
        
        if (ifcPhysicalQuantity instanceof IFCPHYSICALSIMPLEQUANTITY)
        {
            IFCPHYSICALSIMPLEQUANTITY ifcPhysicalSimpleQuantity = (IFCPHYSICALSIMPLEQUANTITY)ifcPhysicalQuantity;
            
            // A simple quantity of a kind not listed below keeps measure null and is stored as an
            // ObjectProperty holding null.
            Object measure = null;
            if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYLENGTH)
            {
                measure = ((IFCQUANTITYLENGTH)ifcPhysicalSimpleQuantity).getLengthValue();
            }
            else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYAREA)
            {
                measure = ((IFCQUANTITYAREA)ifcPhysicalSimpleQuantity).getAreaValue();
            }
            else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYVOLUME)
            {
                measure = ((IFCQUANTITYVOLUME)ifcPhysicalSimpleQuantity).getVolumeValue();
            }
            else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYCOUNT)
            {
                measure = ((IFCQUANTITYCOUNT)ifcPhysicalSimpleQuantity).getCountValue();
            }
            else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYWEIGHT)
            {
                measure = ((IFCQUANTITYWEIGHT)ifcPhysicalSimpleQuantity).getWeightValue();
            }
            else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYTIME)
            {
                measure = ((IFCQUANTITYTIME)ifcPhysicalSimpleQuantity).getTimeValue();
            }
            
            ifcPhysicalSimpleQuantity.getUnit();
            
            // The converter comes from the measure's runtime class, so a length value gets unit
            // conversion and quantity type 1 through lengthConverter.
            export(parentPset, propertyName, measure, null);
        }
        else if (ifcPhysicalQuantity instanceof IFCPHYSICALCOMPLEXQUANTITY)
        {
            IFCPHYSICALCOMPLEXQUANTITY ifcPhysicalComplexQuantity = (IFCPHYSICALCOMPLEXQUANTITY)ifcPhysicalQuantity;
            for (IFCPHYSICALQUANTITY ifcSubPhysicalQuantity : ifcPhysicalComplexQuantity.getHasQuantities())
            {
                export(parentPset, propertyName, ifcSubPhysicalQuantity);
            }
        }
    }
    
    /**
     * Uses the same prefix rule as quantities for complex properties; a null property, or one
     * without a name, adds nothing.
     */
    private void export(PropertySet parentPset, String prefix, IFCPROPERTY ifcProperty)
    {
        if (ifcProperty == null)
        {
            return;
        }
        final IFCIDENTIFIER name = ifcProperty.getName();
        if (name == null)
        {
            return;
        }
        String propertyName = name.getStringValue();
        if (prefix != null)
        {
            propertyName = prefix + "." + propertyName;
        }
        
        if (ifcProperty instanceof IFCSIMPLEPROPERTY)
        {
            IFCSIMPLEPROPERTY ifcSimpleProperty = (IFCSIMPLEPROPERTY)ifcProperty;
            
            if (ifcSimpleProperty instanceof IFCPROPERTYSINGLEVALUE)
            {
                IFCPROPERTYSINGLEVALUE ifcPropertySingleValue = (IFCPROPERTYSINGLEVALUE)ifcSimpleProperty;
                IFCVALUE nominalValue = ifcPropertySingleValue.getNominalValue();
                // A missing nominal value still creates the property, as an ObjectProperty holding
                // null.
                export(parentPset, propertyName, nominalValue, null);
            }
            else if (ifcSimpleProperty instanceof IFCPROPERTYLISTVALUE)
            {
                IFCPROPERTYLISTVALUE ifcpropertylistvalue = (IFCPROPERTYLISTVALUE)ifcSimpleProperty;
                List<IFCVALUE> listValues = ifcpropertylistvalue.getListValues();
                // The explicit listConverter stores the list as an ObjectProperty, even when it
                // collapses to a single value.
                export(parentPset, propertyName, listValues, listConverter);
            }
            else if (ifcSimpleProperty instanceof IFCPROPERTYENUMERATEDVALUE)
            {
                IFCPROPERTYENUMERATEDVALUE ifcpropertyenumeratedvalue = (IFCPROPERTYENUMERATEDVALUE)ifcSimpleProperty;
                List<IFCVALUE> enumerationValues = ifcpropertyenumeratedvalue.getEnumerationValues();
                // A null list stores an ObjectProperty holding null. A single value is converted
                // by its own converter and kept in that converter's property class. Zero or
                // several values go through listConverter, where zero yields null.
                if (enumerationValues == null)
                {
                    export(parentPset, propertyName, null, null);
                }
                else if (enumerationValues.size() == 1)
                {
                    export(parentPset, propertyName, enumerationValues.get(0), null);
                }
                else
                {
                    export(parentPset, propertyName, enumerationValues, listConverter);
                }
            }
            else if (ifcSimpleProperty instanceof IFCPROPERTYBOUNDEDVALUE)
            {
                IFCPROPERTYBOUNDEDVALUE ifcpropertyboundedvalue = (IFCPROPERTYBOUNDEDVALUE)ifcSimpleProperty;
                // Bounds are sent as a two-element Vector, lower first. A missing bound is dropped
                // by listConverter, so with one bound only that value is stored, and with both a
                // Vector [lower, upper].
                Vector<IFCVALUE> bounds = new Vector<>();
                bounds.add(ifcpropertyboundedvalue.getLowerBoundValue());
                bounds.add(ifcpropertyboundedvalue.getUpperBoundValue());
                export(parentPset, propertyName, bounds, listConverter);
            }
            else if (ifcSimpleProperty instanceof IFCPROPERTYREFERENCEVALUE)
            {
                IFCPROPERTYREFERENCEVALUE referencevalue = (IFCPROPERTYREFERENCEVALUE)ifcSimpleProperty;
                IFCOBJECTREFERENCESELECT reference = referencevalue.getPropertyReference();
                
                ValueConverter converter = getConverterByType(reference);
                if (converter != null)
                {
                    export(parentPset, propertyName, reference, converter);
                }
                else
                {
                    System.err.println("Unsupported property set property: "
                        + ifcSimpleProperty.getClass().getName());
                }
            }
            else
            {
                if (ifcSimpleProperty != null)
                {
                    System.err.println("Unsupported property set property: "
                        + ifcSimpleProperty.getClass().getName());
                }
            }
        }
        else if (ifcProperty instanceof IFCCOMPLEXPROPERTY)
        {
            IFCCOMPLEXPROPERTY ifcComplexProperty = (IFCCOMPLEXPROPERTY)ifcProperty;
            // Each sub-property is named with this property's name as its prefix, in the same way
            // as complex quantities.
            for (IFCPROPERTY ifcSubProperty : ifcComplexProperty.getHasProperties())
            {
                export(parentPset, propertyName, ifcSubProperty);
            }
        }
    }
    
    private ValueConverter getConverterByType(IFCOBJECTREFERENCESELECT reference)
    {
        return null;
    }

    /**
     * Skips null values entirely, unlike the four-argument form, so absent optional attributes add
     * no property.
     */
    private void export(PropertySet parentPset, String propertyName, Object nominalValue)
    {
        if (nominalValue != null)
        {
            export(parentPset, propertyName, nominalValue, null);
        }
    }
    
    /**
     * Picks a converter from the value's class when none is given. With no converter the property
     * is still written, as an ObjectProperty holding null, so the name is kept even when the value
     * cannot be read. For example, a solid angle measure, registered with null, becomes an
     * ObjectProperty holding null plus a stderr line.
     */
    private void export(PropertySet parentPset, String propertyName, final Object nominalValue,
        ValueConverter converter)
    {
        if ((converter == null) && (nominalValue != null))
        {
            Class clazz = nominalValue.getClass();
            converter = getValueConverter(clazz);
        }
        
        Class propertyClass = ObjectProperty.class;
        Object value = null;
        if (converter != null)
        {
            value = converter.convert(nominalValue);
            propertyClass = converter.getPropertyClass();
        }
        
        setValue(parentPset, propertyName, propertyClass, value, converter);
        
    }
    
    /**
     * Builds a new set under IFC_DIMENSIONS from the tendon's attributes, skipping nulls, and
     * attaches its cached instance. Unlike exportOverallDimensions, it starts from an empty set
     * and does not read a set already stored under that name.
     */
    void exportTendon(IFCTENDON ifcObj)
    {
        String guid = ifcObj.getGlobalId().getStringValue();
        SEntity entity = ifc4.getModel().getImportedObjects().get(guid);
        if (entity != null)
        {
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);
            
            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "PredefinedType", ifcObj.getPredefinedType());
            export(pset, "NominalDiameter", ifcObj.getNominalDiameter());
            export(pset, "CrossSectionArea", ifcObj.getCrossSectionArea());
            export(pset, "TensionForce", ifcObj.getTensionForce());
            export(pset, "PreStress", ifcObj.getPreStress());
            export(pset, "FrictionCoefficient", ifcObj.getFrictionCoefficient());
            export(pset, "AnchorageSlip", ifcObj.getAnchorageSlip());
            export(pset, "MinCurvatureRadius", ifcObj.getMinCurvatureRadius());
            
            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }
    
    /**
     * Same steps as exportTendon, with the reinforcing bar's attributes.
     */
    void exportReinforcingBar(IFCREINFORCINGBAR ifcObj)
    {
        String guid = ifcObj.getGlobalId().getStringValue();
        SEntity entity = ifc4.getModel().getImportedObjects().get(guid);
        if (entity != null)
        {
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);

            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "NominalDiameter", ifcObj.getNominalDiameter());
            export(pset, "CrossSectionArea", ifcObj.getCrossSectionArea());
            export(pset, "BarLength", ifcObj.getBarLength());
            export(pset, "BarSurface", ifcObj.getBarSurface());
            
            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }
    
    /**
     * Same steps as exportTendon, with the reinforcing mesh's bar diameters, areas and spacings in
     * both directions.
     */
    void exportReinforcingMesh(IFCREINFORCINGMESH ifcObj)
    {
        String guid = ifcObj.getGlobalId().getStringValue();
        SEntity entity = ifc4.getModel().getImportedObjects().get(guid);
        if (entity != null)
        {
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);
            
            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "MeshLength", ifcObj.getMeshLength());
            export(pset, "MeshWidth", ifcObj.getMeshWidth());
            export(pset, "LongitudinalBarNominalDiameter",
                ifcObj.getLongitudinalBarNominalDiameter());
            export(pset, "TransverseBarNominalDiameter",
                ifcObj.getTransverseBarNominalDiameter());
            export(pset, "LongitudinalBarCrossSectionArea",
                ifcObj.getLongitudinalBarCrossSectionArea());
            export(pset, "TransverseBarCrossSectionArea",
                ifcObj.getTransverseBarCrossSectionArea());
            export(pset, "LongitudinalBarSpacing", ifcObj.getLongitudinalBarSpacing());
            export(pset, "TransverseBarSpacing", ifcObj.getTransverseBarSpacing());
            
            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }
}

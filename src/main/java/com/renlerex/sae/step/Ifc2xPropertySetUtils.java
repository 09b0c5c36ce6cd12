/*
 * Turns IFC 2x property sets, element quantities, door and window lining and panel definitions,
 * and reinforcement attributes into PropertySet objects attached to imported model entities and
 * types. Public entry points build a fresh set, fill it through exportPropertySetDefinition and
 * the recursive export overloads, and each value goes to a ValueConverter picked by its runtime
 * class before setValue stores it. Every finished set then passes through getCachedPropertySet,
 * which swaps it for an already cached set with equal mappings, so identical sets are shared
 * between entities. The cache is seeded lazily from the model's cached sets and lives in this
 * object. mergeTypeAndInstancePropertySets then works on the sets already attached, so it belongs
 * after the export calls.
 */
package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.NUMBER;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.step.ifc2x.IFCAMOUNTOFSUBSTANCEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCAREAMEASURE;
import com.renlerex.sae.step.ifc2x.IFCBOOLEAN;
import com.renlerex.sae.step.ifc2x.IFCCALENDARDATE;
import com.renlerex.sae.step.ifc2x.IFCCOMPLEXNUMBER;
import com.renlerex.sae.step.ifc2x.IFCCOMPLEXPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCCONTEXTDEPENDENTMEASURE;
import com.renlerex.sae.step.ifc2x.IFCCOUNTMEASURE;
import com.renlerex.sae.step.ifc2x.IFCDERIVEDMEASUREVALUE;
import com.renlerex.sae.step.ifc2x.IFCDESCRIPTIVEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCELECTRICCURRENTMEASURE;
import com.renlerex.sae.step.ifc2x.IFCELEMENTQUANTITY;
import com.renlerex.sae.step.ifc2x.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc2x.IFCIDENTIFIER;
import com.renlerex.sae.step.ifc2x.IFCINTEGER;
import com.renlerex.sae.step.ifc2x.IFCLABEL;
import com.renlerex.sae.step.ifc2x.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCLOGICAL;
import com.renlerex.sae.step.ifc2x.IFCLUMINOUSINTENSITYMEASURE;
import com.renlerex.sae.step.ifc2x.IFCMASSMEASURE;
import com.renlerex.sae.step.ifc2x.IFCNORMALISEDRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCNUMERICMEASURE;
import com.renlerex.sae.step.ifc2x.IFCOBJECT;
import com.renlerex.sae.step.ifc2x.IFCOBJECTREFERENCESELECT;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPARAMETERVALUE;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALCOMPLEXQUANTITY;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALQUANTITY;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALQUANTITY_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPHYSICALSIMPLEQUANTITY;
import com.renlerex.sae.step.ifc2x.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVEPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPOSITIVERATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYBOUNDEDVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYENUMERATEDVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYLISTVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYREFERENCEVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSINGLEVALUE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTY_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYAREA;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYCOUNT;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYLENGTH;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYTIME;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYVOLUME;
import com.renlerex.sae.step.ifc2x.IFCQUANTITYWEIGHT;
import com.renlerex.sae.step.ifc2x.IFCRATIOMEASURE;
import com.renlerex.sae.step.ifc2x.IFCREAL;
import com.renlerex.sae.step.ifc2x.IFCREINFORCINGBAR;
import com.renlerex.sae.step.ifc2x.IFCREINFORCINGMESH;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCSIMPLEPROPERTY;
import com.renlerex.sae.step.ifc2x.IFCSOLIDANGLEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCTENDON;
import com.renlerex.sae.step.ifc2x.IFCTEXT;
import com.renlerex.sae.step.ifc2x.IFCTHERMODYNAMICTEMPERATUREMEASURE;
import com.renlerex.sae.step.ifc2x.IFCTIMEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCTIMESTAMP;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc2x.IFCVALUE;
import com.renlerex.sae.step.ifc2x.IFCVALUE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCVOLUMEMEASURE;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.sae.step.ifc2x.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCWINDOWPANELPROPERTIES;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.sai.pmi.IProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

/**
 * The <code>Ifc2xPropertySetUtils</code> class defines utility methods
 * for converting IFC property sets and extracting IFC dimension property sets objects.
 */
class Ifc2xPropertySetUtils {
    /**
     * Source tag given to the sets built from scratch here; clearIFCPropertySets removes extension
     * properties by this tag, so they can be dropped as a group before a re-import.
     */
    private static final String IFC_SOURCE = "IFC";
    /**
     * Shared set name for window and door overall sizes and for tendon, bar and mesh attributes;
     * exportOverallDimensions looks up an existing set under this name and builds on it.
     */
    private static final String IFC_DIMENSIONS = "Ifc Dimensions";
    /**
     * Supplies the unit conversions for length, area, volume and angle values, the imported model
     * used to resolve GUIDs to entities, and the imported type lookup.
     */
    private final Ifc2xInterface ifc2x;
    /**
     * Raw map from an exact IFC value class to its converter, filled once in the constructor; some
     * keys are mapped to null on purpose.
     */
    private final HashMap valueConverters;

    /**
     * The converter's finishProperty hook runs on the property set.setValue returned, so per-type
     * settings such as the quantity type land on the property actually stored in the set. When
     * creating the property failed, the hook is skipped.
     */
    private void setValue(PropertySet set, String propertyName, Class propertyClass, Object value,
            ValueConverter converter) {
        Property property = null;
        // Exceptions from storing a value are printed and swallowed, so one bad value does not
        // stop the rest of the set from being exported.
        try {
            property = set.setValue(propertyName, propertyClass, value, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((converter != null) && (property != null)) {
            converter.finishProperty(property);
        }
    }

    /**
     * Pairs a conversion from an IFC value to a plain Java value with the Property subclass that
     * value is stored as. It is an inner class so the anonymous subclasses can reach ifc2x and
     * delegate to one another.
     */
    private abstract class ValueConverter {
        private final Class propertyClass;

        private ValueConverter(Class propertyClass) {
            this.propertyClass = propertyClass;
        }

        /**
         * No-op by default; the length, area, volume, positive length, plane angle and positive
         * plane angle converters override it to set a quantity type on the stored DoubleProperty.
         */
        public void finishProperty(Property property) {
        }

        protected Class getPropertyClass() {
            return this.propertyClass;
        }

        /**
         * Returns the Java value to store, or null; export still stores a property when the result
         * is null.
         */
        protected abstract Object convert(Object ifcObject);

    }

    /**
     * Used for identifiers, texts, labels and descriptive measures, all read through
     * STRING.getStringValue.
     */
    private final ValueConverter stringConverter = new ValueConverter(StringProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return ((STRING) ifcObject).getStringValue();
        }
    };
    /**
     * Wraps a REAL as a Double with no unit conversion; the ratio converter delegates to it, and
     * time, temperature, mass, current and several other measures map to it directly.
     */
    private final ValueConverter realConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(((REAL) ifcObject).getValue());
        }
    };

    /**
     * Stores IFCBOOLEAN values as BooleanProperty using the value's own boolean accessor.
     */
    private final ValueConverter booleanConverter = new ValueConverter(BooleanProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return ((IFCBOOLEAN) ifcObject).getBooleanValue();
        }
    };

    /**
     * Boxes the IFCINTEGER value as an Integer stored in an IntegerProperty.
     */
    private final ValueConverter integerConverter = new ValueConverter(IntegerProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Integer(((IFCINTEGER) ifcObject).getValue());
        }
    };

    /**
     * Logical values are stored as text in a StringProperty rather than as BooleanProperty.
     */
    private final ValueConverter logicalConverter = new ValueConverter(StringProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return ((IFCLOGICAL) ifcObject).getStringValue();
        }
    };

    /**
     * Runs the raw length through ifc2x so the stored Double is in the model's length unit, then
     * tags the property with quantity type 1.
     */
    private final ValueConverter lengthConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(ifc2x.convertLengthMeasure((REAL) ifcObject));
        }

        @Override
        public void finishProperty(Property property) {
            ((DoubleProperty) property).setQuantityType(1);
        }
    };

    /**
     * Same pattern as lengths, using the area conversion and quantity type 2.
     */
    private final ValueConverter areaConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(ifc2x.convertAreaMeasure((REAL) ifcObject));
        }

        @Override
        public void finishProperty(Property property) {
            ((DoubleProperty) property).setQuantityType(2);
        }
    };

    /**
     * Same pattern as lengths, using the volume conversion and quantity type 3.
     */
    private final ValueConverter volumeConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(ifc2x.convertVolumeMeasure((REAL) ifcObject));
        }

        @Override
        public void finishProperty(Property property) {
            ((DoubleProperty) property).setQuantityType(3);
        }
    };

    /**
     * Unwraps the positive measure to its inner value and hands that to lengthConverter, so
     * positive and plain lengths share the conversion and quantity type 1.
     */
    private final ValueConverter positiveLenghtConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            return lengthConverter.convert(((IFCPOSITIVELENGTHMEASURE) ifcObject).getValue());
        }

        @Override
        public void finishProperty(Property property) {
            ((DoubleProperty) property).setQuantityType(1);
        }
    };

    /**
     * Reads the value through the NUMBER type; numeric and count measures map here and become
     * Doubles with no unit conversion.
     */
    private final ValueConverter numberConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(((NUMBER) ifcObject).getValue());
        }
    };

    /**
     * Converts the angle through ifc2x and tags the property with quantity type 5.
     */
    private final ValueConverter planeAngleConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            return new Double(ifc2x.convertPlaneAngleMeasure((REAL) ifcObject));
        }

        @Override
        public void finishProperty(Property property) {
            ((DoubleProperty) property).setQuantityType(5);
        }
    };

    /**
     * Delegates both conversion and finishing to planeAngleConverter, so positive angles get the
     * same unit handling and quantity type 5.
     */
    private final ValueConverter positivePlaneAngleConverter = new ValueConverter(
            DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            return planeAngleConverter.convert(((IFCPOSITIVEPLANEANGLEMEASURE) ifcObject).getValue());
        }

        @Override
        public void finishProperty(Property property) {
            planeAngleConverter.finishProperty(property);
        }
    };

    /**
     * Only positive and normalised ratios are unwrapped here, then converted by realConverter; any
     * other input, including null, yields null. Plain IFCRATIOMEASURE maps straight to
     * realConverter instead.
     */
    private final ValueConverter ratioConverter = new ValueConverter(DoubleProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject instanceof IFCPOSITIVERATIOMEASURE) {
                return realConverter.convert(((IFCPOSITIVERATIOMEASURE) ifcObject).getValue());
            } else if (ifcObject instanceof IFCNORMALISEDRATIOMEASURE) {
                return realConverter.convert(((IFCNORMALISEDRATIOMEASURE) ifcObject).getValue());
            } else {
                return null;
            }
        }
    };

    /**
     * Converts each non-null element with the converter for its class and drops elements that have
     * none. The result is stored as an ObjectProperty.
     */
    private final ValueConverter listConverter = new ValueConverter(ObjectProperty.class) {
        protected Object convert(Object ifcObject) {
            if (ifcObject == null) {
                return null;
            }
            IFCVALUE_VECTOR listValues = (IFCVALUE_VECTOR) ifcObject;
            Vector value = new Vector(listValues.size());
            int i = 0;
            for (Iterator iter = listValues.iterator(); iter.hasNext(); ++i) {
                IFCVALUE nominalValue = (IFCVALUE) iter.next();
                if (nominalValue != null) {
                    // getValueConverter also resolves subclasses of derived measures and
                    // enumerations, and it logs element classes it cannot handle.
                    ValueConverter converter = getValueConverter(nominalValue.getClass());
                    if (converter != null) {
                        value.add(converter.convert(nominalValue));
                    }
                }
            }
            // The result depends on how many elements survive: none gives null, one gives that
            // bare value, and more give the Vector. A bounded value whose upper bound is missing
            // therefore stores a single Double rather than a one-element list.
            if (value.size() == 0) {
                return null;
            } else if (value.size() == 1) {
                return value.get(0);
            } else {
                return value;
            }
        }
    };

    /**
     * Reached through the base-class fallback in getValueConverter for any derived measure; REAL
     * and INTEGER contents both become Doubles, and anything else yields null.
     */
    private final ValueConverter derivedConverter = new ValueConverter(DoubleProperty.class) {

        protected Object convert(Object ifcObject) {
            if (ifcObject instanceof REAL) {
                REAL real = (REAL) ifcObject;
                return new Double(real.getValue());
            } else if (ifcObject instanceof INTEGER) {
                INTEGER integer = (INTEGER) ifcObject;
                return new Double(integer.getValue());
            }
            return null;
        }

    };

    /**
     * Stores the enumeration's key as text; also reached through the base-class fallback for
     * enumeration subclasses.
     */
    private final ValueConverter enumerationConverter = new ValueConverter(StringProperty.class) {

        protected Object convert(Object ifcObject) {
            if (ifcObject instanceof ENUMERATION) {
                ENUMERATION e = (ENUMERATION) ifcObject;
                return e.getKey();
            }
            return null;
        }

    };

    private final ValueConverter timeStampConverter = new ValueConverter(DateProperty.class) {

        protected Object convert(Object ifcObject) {
            if (ifcObject instanceof IFCTIMESTAMP) {
                IFCTIMESTAMP ifctime = (IFCTIMESTAMP) ifcObject;
                // The stamp is treated as seconds since the Unix epoch and multiplied by 1000
                // because java.util.Date takes milliseconds; 1000 seconds becomes 1,000,000 ms.
                long secondsSince1970 = ifctime.getValue();
                return new Date(secondsSince1970 * 1000);
            }
            return null;
        }

    };

    private final ValueConverter calendarDateConverter = new ValueConverter(DateProperty.class) {

        protected Object convert(Object ifcObject) {
            if (ifcObject instanceof IFCCALENDARDATE) {
                IFCCALENDARDATE ifcDate = (IFCCALENDARDATE) ifcObject;
                int days = ifcDate.getDayComponent().getValue();
                int month = ifcDate.getMonthComponent().getValue();
                int year = ifcDate.getYearComponent().getValue();
                // Day is clamped into 1..31; a day of 0 becomes 1 and 40 becomes 31. Day values
                // the month cannot hold, such as 31 in April, are left for Calendar to deal with.
                days = Math.max(1, days);
                days = Math.min(31, days);
                // IFC values go from 1 upwards for months, whereas calendar picks month value = 1
                // to be January, which would be 0 to us
                month--;
                // After the shift, month is clamped into 0..11; IFC month 12 becomes 11 and an IFC
                // month of 0 becomes -1, then 0. The year is used unclamped.
                month = Math.max(0, month);
                month = Math.min(11, month);
                // GregorianCalendar.getInstance uses the default time zone, so the Date is
                // midnight local time on that day.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.set(year, month, days, 0, 0, 0);
                // The six-argument set leaves the millisecond field from the current time
                // untouched, so it is cleared here to keep equal dates equal.
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTime();
            }
            return null;
        }

    };

    /**
     * Registers converters by exact class; getValueConverter adds a fallback by base class only
     * for derived measures and enumerations.
     */
    Ifc2xPropertySetUtils(Ifc2xInterface ifc2x) {
        this.valueConverters = new HashMap();
        this.ifc2x = ifc2x;
        this.valueConverters.put(IFCINTEGER.class, this.integerConverter);
        this.valueConverters.put(IFCREAL.class, this.realConverter);
        this.valueConverters.put(IFCBOOLEAN.class, this.booleanConverter);
        this.valueConverters.put(IFCIDENTIFIER.class, this.stringConverter);
        this.valueConverters.put(IFCTEXT.class, this.stringConverter);
        this.valueConverters.put(IFCLABEL.class, this.stringConverter);
        this.valueConverters.put(IFCLOGICAL.class, this.logicalConverter);

        this.valueConverters.put(IFCVOLUMEMEASURE.class, this.volumeConverter);

        this.valueConverters.put(IFCTIMEMEASURE.class, this.realConverter);
        this.valueConverters.put(IFCTIMESTAMP.class, this.timeStampConverter);
        this.valueConverters.put(IFCTHERMODYNAMICTEMPERATUREMEASURE.class, this.realConverter);

        // A key mapped to null behaves like a missing key because HashMap.get returns null either
        // way; solid angle, amount of substance and complex number values get no converter.
        this.valueConverters.put(IFCSOLIDANGLEMEASURE.class, null);

        this.valueConverters.put(IFCPOSITIVERATIOMEASURE.class, this.ratioConverter);
        this.valueConverters.put(IFCRATIOMEASURE.class, this.realConverter);
        this.valueConverters.put(IFCPOSITIVEPLANEANGLEMEASURE.class, this.positivePlaneAngleConverter);
        this.valueConverters.put(IFCPLANEANGLEMEASURE.class, this.planeAngleConverter);

        this.valueConverters.put(IFCPARAMETERVALUE.class, this.realConverter);
        this.valueConverters.put(IFCNUMERICMEASURE.class, this.numberConverter);
        this.valueConverters.put(IFCMASSMEASURE.class, this.realConverter);

        this.valueConverters.put(IFCPOSITIVELENGTHMEASURE.class, this.positiveLenghtConverter);
        this.valueConverters.put(IFCLENGTHMEASURE.class, this.lengthConverter);

        this.valueConverters.put(IFCELECTRICCURRENTMEASURE.class, this.realConverter);
        this.valueConverters.put(IFCDESCRIPTIVEMEASURE.class, this.stringConverter);
        this.valueConverters.put(IFCCOUNTMEASURE.class, this.numberConverter);
        this.valueConverters.put(IFCCONTEXTDEPENDENTMEASURE.class, this.realConverter);

        this.valueConverters.put(IFCAREAMEASURE.class, this.areaConverter);
        this.valueConverters.put(IFCAMOUNTOFSUBSTANCEMEASURE.class, null);

        this.valueConverters.put(IFCLUMINOUSINTENSITYMEASURE.class, this.realConverter);

        this.valueConverters.put(IFCNORMALISEDRATIOMEASURE.class, this.ratioConverter);
        this.valueConverters.put(IFCCOMPLEXNUMBER.class, null);

        // Lets getValue turn a whole value vector into the list result; the export overloads pass
        // listConverter explicitly instead of looking it up.
        this.valueConverters.put(IFCVALUE_VECTOR.class, this.listConverter);

        // These two base-class entries are the fallback targets used by getValueConverter when a
        // subclass has no exact entry.
        this.valueConverters.put(IFCDERIVEDMEASUREVALUE.class, this.derivedConverter);

        this.valueConverters.put(ENUMERATION.class, this.enumerationConverter);
    }

    /**
     * Returns the converted value's toString, or null when there is no value or converter; a list
     * result gives the Vector's text form, and a Double 2.5 gives "2.5".
     */
    String getStringValue(IFCVALUE ifcvalue) {
        String stringValue = null;
        Object value = getValue(ifcvalue);
        if (value != null) {
            stringValue = value.toString();
        }
        return stringValue;
    }

    /**
     * Looks up by exact runtime class only, with no base-class fallback and no logging, so an
     * enumeration subclass yields null here even though export would convert it.
     */
    Object getValue(IFCVALUE ifcvalue) {
        Object value = null;
        if (ifcvalue != null) {
            ValueConverter converter = (ValueConverter) this.valueConverters.get(ifcvalue.getClass());
            if (converter != null) {
                value = converter.convert(ifcvalue);
            }
        }
        return value;
    }

    /**
     * Tries the exact class first, then the derived-measure and enumeration base entries; for
     * example, a subclass of ENUMERATION with no entry of its own gets enumerationConverter.
     */
    private ValueConverter getValueConverter(Class clazz) {
        ValueConverter converter = (ValueConverter) this.valueConverters.get(clazz);
        if (converter == null) {
            if (IFCDERIVEDMEASUREVALUE.class.isAssignableFrom(clazz)) {
                converter = (ValueConverter) this.valueConverters.get(IFCDERIVEDMEASUREVALUE.class);
            } else if (ENUMERATION.class.isAssignableFrom(clazz)) {
                converter = (ValueConverter) this.valueConverters.get(ENUMERATION.class);
            }
        }
        if (converter == null) {
            // Logs each unsupported value class; the caller then stores an ObjectProperty with a
            // null value.
            System.err.println("Unsupported property set property value: " + clazz.getName());
        }
        return converter;
    }

    /**
     * Removes the entity's extension properties tagged with IFC_SOURCE, including sets created
     * here that carry that tag.
     */
    void clearIFCPropertySets(Entity entity) {
        entity.removeExtensionPropertiesWithSource(IFC_SOURCE);
    }

    /**
     * Copies the type object's property sets onto the imported SType. It returns early unless the
     * type both has property sets and is referenced by at least one defines-by-type relation.
     */
    void export(IFCTYPEOBJECT ifctypeobject) {
        IFCPROPERTYSETDEFINITION_VECTOR psets = ifctypeobject.getHasPropertySets();
        if (psets == null || psets.isEmpty()) {
            return;
        }

        IFCRELDEFINESBYTYPE_VECTOR typeOf = ifctypeobject.getObjectTypeOf();
        if (typeOf == null) {
            return;
        }

        // When the type was not imported this is null; the sets are still built and passed through
        // the cache, but nothing is attached.
        SType type = ifc2x.getImportedType(ifctypeobject);
        for (Iterator iter = typeOf.iterator(); iter.hasNext();) {

            IFCRELDEFINESBYTYPE rel = (IFCRELDEFINESBYTYPE) iter.next();
            IFCOBJECT_VECTOR objects = rel.getRelatedObjects();
            collectEntities(objects);
            // Each property set is rebuilt once per relation, and the cache turns the repeated
            // mapping-equal copies into one shared instance.
            for (Iterator iterator = psets.iterator(); iterator.hasNext();) {
                IFCPROPERTYSETDEFINITION pset = (IFCPROPERTYSETDEFINITION) iterator.next();
                // Built without an owner because, after caching, the same instance may be attached
                // to many types or entities.
                PropertySet parentPset = new PropertySet(null);
                parentPset.setSource(IFC_SOURCE);

                exportPropertySetDefinition(parentPset, pset);
                parentPset = getCachedPropertySet(parentPset);
                // Only sets that ended up with at least one property are attached; an ignored set
                // or one with no exportable properties is skipped.
                if (parentPset.getProperties().hasNext()) {
                    if (type != null) {
                        type.addExtensionProperty(parentPset.getName(), parentPset);
                    }
                }
            }
        }
    }

    /**
     * Builds one set from the relation's property definition and attaches the same cached instance
     * to every related object that resolves to an imported entity.
     */
    void export(IFCRELDEFINESBYPROPERTIES relation) {
        IFCOBJECT_VECTOR relatedObjects = relation.getRelatedObjects();
        IFCPROPERTYSETDEFINITION relatingPropertySetDefinition = relation.getRelatingPropertyDefinition();

        PropertySet parentPset = new PropertySet(null);
        parentPset.setSource(IFC_SOURCE);

        exportPropertySetDefinition(parentPset, relatingPropertySetDefinition);

        // Empty sets are neither cached nor attached, which also covers sets that
        // exportPropertySetDefinition left empty because their name is ignored.
        if (parentPset.getProperties().hasNext()) {
            parentPset = getCachedPropertySet(parentPset);
            ArrayList entities = collectEntities(relatedObjects);

            for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
                Entity entity = (Entity) iterator.next();
                entity.addExtensionProperty(parentPset.getName(), parentPset);
            }
        }
    }

    void exportOverallDimensions(IFCWINDOW window) {
        // The window's GUID resolves it to the imported entity; windows that were not imported are
        // skipped.
        String guid = window.getGlobalId().getStringValue();
        SEntity sEntity = this.ifc2x.getModel().getImportedObjects().get(guid);
        if (sEntity != null) {
            exportOverallDimensions(sEntity, window.getOverallWidth(), window.getOverallHeight());
        }
    }

    void exportOverallDimensions(IFCDOOR door) {
        // Same as the window variant, using the door's overall width and height.
        String guid = door.getGlobalId().getStringValue();
        SEntity sEntity = this.ifc2x.getModel().getImportedObjects().get(guid);

        if (sEntity != null) {
            exportOverallDimensions(sEntity, door.getOverallWidth(), door.getOverallHeight());
        }
    }

    /**
     * Walks every imported type and merges its property sets into each entity related to it by the
     * defines-by-type relation. It works on sets already attached, so it runs after the export
     * methods.
     */
    void mergeTypeAndInstancePropertySets(SModel model) {

        Enumeration<SType> types = model.getEntities(SType.class);
        while (types.hasMoreElements()) {
            // First, see if the object is defined by a type
            SType type = types.nextElement();
            SortedSet<SEntity> entities = type.getRelated(SType.DEFINES_BY_TYPE_RELATION, true,
                    SEntity.class);
            for (SEntity entity : entities) {
                mergePropertySets(entity, type);
            }

        }
    }

    /**
     * For each type property set, an instance set with the same name is replaced by a cached union
     * of both; a type set with no counterpart is attached to the entity as it is, shared with the
     * type.
     */
    private void mergePropertySets(SEntity entity, SType type) {

        Iterator<Property<?>> extensionProperties = type.getExtensionProperties();
        if (extensionProperties.hasNext()) {

            // Changes are collected and applied after the loops so the entity's extension
            // properties are not modified while they are being iterated.
            ArrayList<PropertySet> psetsToRemove = new ArrayList<>();
            ArrayList<PropertySet> psetsToAdd = new ArrayList<>();
            Iterator<Property<?>> typeProperties = extensionProperties;
            while (typeProperties.hasNext()) {
                Property<?> property = typeProperties.next();
                // property sets are added as properties, so we just need to check those.
                if (property instanceof PropertySet) {
                    PropertySet typePSet = (PropertySet) property;
                    boolean merged = false;
                    Iterator<Property<?>> instanceProperties = entity.getExtensionProperties();
                    while (instanceProperties.hasNext()) {
                        IProperty componentProperty = instanceProperties.next();
                        if (componentProperty instanceof PropertySet) {
                            // Matching is by set name only; if the entity holds several sets with
                            // that name, each produces its own union.
                            if (((PropertySet) componentProperty).getName().equals(typePSet.getName())) {
                                // Found a matching instance pset, so merge it
                                PropertySet componentPset = (PropertySet) componentProperty;
                                PropertySet union = createUnionPset(componentPset, typePSet);

                                // Unions are cached like any other set, so entities whose instance
                                // and type sets combine to the same mappings share one union.
                                union = getCachedPropertySet(union);
                                psetsToRemove.add(componentPset);
                                psetsToAdd.add(union);
                                merged = true;
                            }
                        }
                    }
                    if (!merged) {
                        psetsToAdd.add(typePSet);
                    }
                }
            }
            // Old instance sets are removed before the new ones are added, so a union can take the
            // place of the set with the same name.
            for (PropertySet pset : psetsToRemove) {
                entity.removeExtensionProperty(pset);
            }
            for (PropertySet pset : psetsToAdd) {
                entity.addExtensionProperty(pset.getName(), pset);
            }

        }

    }

    /**
     * Copies one property into the set by name, class and value, passing whether the source's
     * status equals 4 as the final flag.
     */
    private static void addCopy(PropertySet pset, Property<?> property) {
        Property<?> newProperty = pset.setValue(property.getName(), property.getClass(), property.getValue(),
                property.getStatus() == 4);
        // setValue does not carry the quantity type, so it is copied separately whenever both the
        // source and the new property are DoubleProperty.
        if (newProperty instanceof DoubleProperty && property instanceof DoubleProperty) {
            DoubleProperty dp = (DoubleProperty) property;
            DoubleProperty newDp = (DoubleProperty) newProperty;
            newDp.setQuantityType(dp.getQuantityType());
        }
    }

    /**
     * Builds a new set rather than editing either input, because both may be cached instances
     * shared with other entities; the union takes its name and source from the instance set.
     */
    private PropertySet createUnionPset(PropertySet componentPset, PropertySet typePSet) {
        // Create a new pset and populate it with copies of the property entries in the
        // component pset

        PropertySet union = new PropertySet(null);
        union.setName(componentPset.getName());
        union.setSource(componentPset.getSource());
        Iterator<Property<?>> properties = componentPset.getProperties();
        while (properties.hasNext()) {
            addCopy(union, properties.next());
        }
        // Then add the properties of the type pset, except where instance already had a property
        // with
        // the same name
        Iterator<Property<?>> properties2 = typePSet.getProperties();
        while (properties2.hasNext()) {
            Property<?> typeProperty = properties2.next();
            // Instance values win: if the instance set has Width = 900 and the type set has Width
            // = 1000 and Height = 2100, the union keeps Width 900 and adds Height 2100.
            if (union.getProperty(typeProperty.getName()) == null) {
                addCopy(union, typeProperty);
            }
        }
        return union;
    }

    /**
     * Starts from a copy of the entity's existing "Ifc Dimensions" set when there is one, and
     * updates width and height in that copy. Properties already stored under these names must be
     * DoubleProperty, or the cast fails.
     */
    private void exportOverallDimensions(SEntity entity, IFCPOSITIVELENGTHMEASURE width,
            IFCPOSITIVELENGTHMEASURE height) {
        String psetName = IFC_DIMENSIONS;
        PropertySet pset = (PropertySet) entity.getExtensionProperty(psetName);
        // With no existing set a new one is created and tagged with IFC_SOURCE.
        if (pset == null) {
            pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(psetName);
        } else {
            PropertySet existing = pset;
            pset = new PropertySet(entity);
            pset.setSource(existing.getSource());
            pset.setName(existing.getName());
            Iterator<Property<?>> properties = existing.getProperties();
            while (properties.hasNext()) {
                addCopy(pset, properties.next());
            }
            // The old set is detached before the edited copy is added under the same name.
            entity.removeExtensionProperty(existing);
        }
        // Width and height are converted into the model's length unit before they are stored.
        double w = this.ifc2x.convertPositiveLengthMeasure(width);
        String propertyName = "Overall Width";
        // Updates the property if the copied set already has it, otherwise creates it; the
        // existing-property case relies on the cast described above.
        DoubleProperty property = (DoubleProperty) pset.getProperty(propertyName);
        if (property == null) {
            property = new DoubleProperty(entity, w, 1);
            pset.addProperty(propertyName, property);
        } else {
            property.setValue(w, true);
        }
        double h = this.ifc2x.convertPositiveLengthMeasure(height);
        String propertyName1 = "Overall Height";
        DoubleProperty property1 = (DoubleProperty) pset.getProperty(propertyName1);
        if (property1 == null) {
            property1 = new DoubleProperty(entity, h, 1);
            pset.addProperty(propertyName1, property1);
        } else {
            property1.setValue(h, true);
        }
        // The finished set goes through the cache, so windows and doors with equal dimension sets
        // share one instance.
        pset = getCachedPropertySet(pset);
        entity.addExtensionProperty(pset.getName(), pset);
    }

    /**
     * Key wrapper that makes the cache match property sets by content: hashing uses
     * mappingHashCode and equality uses mappingEquals, so two separately built sets with the same
     * mappings collide on purpose.
     */
    private class PropertySetCacheNode {
        private final PropertySet pset;
        private boolean initialized = false;
        private int hashCode = 0;

        PropertySetCacheNode(PropertySet pset) {
            this.pset = pset;
        }

        public String toString() {
            return pset.getName();
        }

        public int hashCode() {
            if (!this.initialized) {
                // The hash is taken from the set's current mappings, so a set must not be changed
                // while it is used as a cache key.
                this.hashCode = pset.mappingHashCode();
            }
            return this.hashCode;
        }

        /**
         * Nodes are equal when both wrap null sets or when their sets are mapping-equal; nodes of
         * any other class are never equal.
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PropertySetCacheNode other = (PropertySetCacheNode) obj;
            if (pset == null) {
                if (other.pset != null)
                    return false;
            } else if (!pset.mappingEquals(other.pset))
                return false;
            return true;
        }
    }

    /**
     * Created on the first getCachedPropertySet call and then kept for the life of this object; it
     * maps each node to the set it wraps.
     */
    private HashMap psetCache = null;
    /**
     * Counts how many freshly built sets were dropped in favour of a cached set with equal
     * mappings.
     */
    int nrCached = 0;

    /**
     * Returns the canonical set for the given set's mappings. On the first call the cache is
     * seeded from the model's cached property sets, so sets from earlier imports are reused as
     * well.
     */
    private PropertySet getCachedPropertySet(PropertySet parentSet) {
        if (psetCache == null) {
            psetCache = new HashMap(1001);
            Collection psets = ifc2x.getModel().getCachedPropertySets();
            for (Iterator iterator = psets.iterator(); iterator.hasNext();) {
                PropertySet pset = (PropertySet) iterator.next();
                PropertySetCacheNode node = new PropertySetCacheNode(pset);
                psetCache.put(node, pset);
            }
        }
        PropertySetCacheNode node = new PropertySetCacheNode(parentSet);
        // A hit means a mapping-equal set is already cached.
        PropertySet cached = (PropertySet) psetCache.get(node);
        if (cached == null) {
            psetCache.put(node, parentSet);
            cached = parentSet;
        } else {
            // The duplicate is deleted and the cached one returned, so callers must use the return
            // value and never the argument afterwards.
            parentSet.delete();
            nrCached++;

        }
        return cached;
    }

    /**
     * Returns a snapshot list of the cached sets, or the shared empty list if no set has been
     * cached yet.
     */
    Collection getCachedPropertySets() {
        Collection psets = Collections.EMPTY_LIST;
        if (psetCache != null) {
            psets = new ArrayList(psetCache.values());
            return psets;
        }
        return psets;
    }

    /**
     * Resolves IFC objects to imported entities by their global ID. Objects with no GUID or no
     * imported entity are dropped silently, null elements are skipped, and elements of any other
     * class are logged.
     */
    private ArrayList collectEntities(IFCOBJECT_VECTOR relatedObjects) {
        ArrayList entities = new ArrayList();
        if (relatedObjects != null) {
            entities.ensureCapacity(relatedObjects.size());
            for (Iterator iter = relatedObjects.iterator(); iter.hasNext();) {
                Object next = iter.next();
                if (next instanceof IFCOBJECT) {
                    IFCOBJECT ifcObject = (IFCOBJECT) next;
                    IFCGLOBALLYUNIQUEID globalId = ifcObject.getGlobalId();
                    if (globalId != null) {
                        String uid = globalId.getStringValue();
                        SEntity entity = this.ifc2x.getModel().getImportedObjects().get(uid);
                        if (entity != null) {
                            entities.add(entity);
                        }

                    }
                } else {
                    if (next != null) {
                        Class clazz = next.getClass();
                        System.err.println("Invalid IFCOBJECT_VECTOR element " + clazz);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * Fills parentPset from one IFC property set definition, dispatching on its concrete type.
     * Unhandled definition types leave the set unnamed and empty.
     */
    private void exportPropertySetDefinition(PropertySet parentPset,
            IFCPROPERTYSETDEFINITION relatingPropertySetDefinition) {
        if (relatingPropertySetDefinition == null) {
            return;
        }
        IFCLABEL propertySetName = relatingPropertySetDefinition.getName();
        String setName = null;
        if (propertySetName != null) {
            setName = propertySetName.getStringValue();
        }
        if (relatingPropertySetDefinition instanceof IFCPROPERTYSET) {
            // Unnamed property sets get a fixed default name, so they still have a name to be
            // attached under.
            if (setName == null) {
                setName = "IfcPropertySet";
            }
            parentPset.setName(setName);

            // The name is set before the ignore check, so an ignored set comes back named but with
            // no properties, and the callers then skip or discard it.
            if (IfcPlugin.getInstance().isPropertySetIgnored(setName)) {
                return;
            }

            IFCPROPERTYSET ifcPropertySet = (IFCPROPERTYSET) relatingPropertySetDefinition;
            IFCPROPERTY_VECTOR ifcProperties = ifcPropertySet.getHasProperties();
            if (ifcProperties != null && !ifcProperties.isEmpty()) {
                for (Iterator iter = ifcProperties.iterator(); iter.hasNext();) {
                    IFCPROPERTY ifcProperty = (IFCPROPERTY) iter.next();
                    export(parentPset, null, ifcProperty);
                }
            }
        } else if (relatingPropertySetDefinition instanceof IFCELEMENTQUANTITY) {
            IFCELEMENTQUANTITY ifcElementQuantity = (IFCELEMENTQUANTITY) relatingPropertySetDefinition;
            IFCPHYSICALQUANTITY_VECTOR quantities = ifcElementQuantity.getQuantities();
            // Unlike property sets, an element quantity gets a name, and is checked against the
            // ignore list, only when it has quantities; otherwise the set stays unnamed and empty.
            if (quantities != null && !quantities.isEmpty()) {
                if (setName == null) {
                    setName = "IfcElementQuantity";
                }
                parentPset.setName(setName);

                if (IfcPlugin.getInstance().isPropertySetIgnored(setName)) {
                    return;
                }
                for (Iterator iter = quantities.iterator(); iter.hasNext();) {
                    IFCPHYSICALQUANTITY ifcPhysicalQuantity = (IFCPHYSICALQUANTITY) iter.next();
                    export(parentPset, null, ifcPhysicalQuantity);
                }
            }
        } else if (relatingPropertySetDefinition instanceof IFCDOORLININGPROPERTIES) {
            IFCDOORLININGPROPERTIES doorLining = (IFCDOORLININGPROPERTIES) relatingPropertySetDefinition;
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
        } else if (relatingPropertySetDefinition instanceof IFCDOORPANELPROPERTIES) {
            IFCDOORPANELPROPERTIES doorPanel = (IFCDOORPANELPROPERTIES) relatingPropertySetDefinition;
            String psetName = "IfcDoorPanelProperties";
            parentPset.setName(psetName);
            export(parentPset, "PanelDepth", doorPanel.getPanelDepth());
            // Enumeration attributes such as panel operation and position are stored through the
            // enumeration fallback as their key text.
            export(parentPset, "PanelOperation", doorPanel.getPanelOperation());
            export(parentPset, "PanelWidth", doorPanel.getPanelWidth());
            export(parentPset, "PanelPosition", doorPanel.getPanelPosition());
        } else if (relatingPropertySetDefinition instanceof IFCWINDOWLININGPROPERTIES) {
            IFCWINDOWLININGPROPERTIES windowLining = (IFCWINDOWLININGPROPERTIES) relatingPropertySetDefinition;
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
        } else if (relatingPropertySetDefinition instanceof IFCWINDOWPANELPROPERTIES) {
            IFCWINDOWPANELPROPERTIES windowPanel = (IFCWINDOWPANELPROPERTIES) relatingPropertySetDefinition;
            String psetName = "IfcWindowPanelProperties";
            parentPset.setName(psetName);
            export(parentPset, "OperationType", windowPanel.getOperationType());
            export(parentPset, "PanelPosition", windowPanel.getPanelPosition());
            export(parentPset, "FrameDepth", windowPanel.getFrameDepth());
            export(parentPset, "FrameThickness", windowPanel.getFrameThickness());
        }
    }

    /**
     * Adds one physical quantity to the set. The prefix is the name of the enclosing complex
     * quantity and is null at the top level.
     */
    private void export(PropertySet parentPset, String prefix, IFCPHYSICALQUANTITY ifcPhysicalQuantity) {
        IFCLABEL name = ifcPhysicalQuantity.getName();
        if (name == null) {
            return;
        }

        String propertyName = name.getStringValue();
        if (prefix != null) {
            // Nested names are joined with a dot: a quantity "Width" inside a complex quantity
            // "Layer" is stored as "Layer.Width", and deeper nesting adds further segments.
            propertyName = prefix + "." + propertyName;
        }

        if (ifcPhysicalQuantity instanceof IFCPHYSICALSIMPLEQUANTITY) {
            IFCPHYSICALSIMPLEQUANTITY ifcPhysicalSimpleQuantity = (IFCPHYSICALSIMPLEQUANTITY) ifcPhysicalQuantity;
            Object measure = null;
            // Picks the measure from the matching simple quantity subtype; any other subtype
            // leaves the measure null.
            if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYLENGTH) {
                measure = ((IFCQUANTITYLENGTH) ifcPhysicalSimpleQuantity).getLengthValue();
            } else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYAREA) {
                measure = ((IFCQUANTITYAREA) ifcPhysicalSimpleQuantity).getAreaValue();
            } else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYVOLUME) {
                measure = ((IFCQUANTITYVOLUME) ifcPhysicalSimpleQuantity).getVolumeValue();
            } else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYCOUNT) {
                measure = ((IFCQUANTITYCOUNT) ifcPhysicalSimpleQuantity).getCountValue();
            } else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYWEIGHT) {
                measure = ((IFCQUANTITYWEIGHT) ifcPhysicalSimpleQuantity).getWeightValue();
            } else if (ifcPhysicalSimpleQuantity instanceof IFCQUANTITYTIME) {
                measure = ((IFCQUANTITYTIME) ifcPhysicalSimpleQuantity).getTimeValue();
            }

            ifcPhysicalSimpleQuantity.getUnit();

            // Stored through the converter for the measure's class, so lengths, areas and volumes
            // get unit conversion and their quantity type. A null measure is still stored, as an
            // ObjectProperty with a null value.
            export(parentPset, propertyName, measure, null);
        } else if (ifcPhysicalQuantity instanceof IFCPHYSICALCOMPLEXQUANTITY) {
            IFCPHYSICALCOMPLEXQUANTITY ifcPhysicalComplexQuantity = (IFCPHYSICALCOMPLEXQUANTITY) ifcPhysicalQuantity;
            IFCPHYSICALQUANTITY_VECTOR hasQuantities = ifcPhysicalComplexQuantity.getHasQuantities();
            if (hasQuantities != null && !hasQuantities.isEmpty()) {
                for (Iterator iter = hasQuantities.iterator(); iter.hasNext();) {
                    IFCPHYSICALQUANTITY ifcSubPhysicalQuantity = (IFCPHYSICALQUANTITY) iter.next();
                    // Each sub-quantity is stored directly in the same flat set, using this
                    // quantity's full name as its prefix.
                    export(parentPset, propertyName, ifcSubPhysicalQuantity);
                }
            }
        }
    }

    /**
     * Adds one IFC property to the set, using the same dot-joined naming for nested complex
     * properties as the quantity overload; a property without a name is skipped.
     */
    private void export(PropertySet parentPset, String prefix, IFCPROPERTY ifcProperty) {
        IFCIDENTIFIER name = ifcProperty.getName();
        if (name == null) {
            return;
        }

        String propertyName = name.getStringValue();
        if (prefix != null) {
            propertyName = prefix + "." + propertyName;
        }

        if (ifcProperty instanceof IFCSIMPLEPROPERTY) {
            IFCSIMPLEPROPERTY ifcSimpleProperty = (IFCSIMPLEPROPERTY) ifcProperty;
            if (ifcSimpleProperty instanceof IFCPROPERTYSINGLEVALUE) {
                IFCPROPERTYSINGLEVALUE ifcPropertySingleValue = (IFCPROPERTYSINGLEVALUE) ifcSimpleProperty;
                // The nominal value's own class chooses the converter; a null nominal value still
                // produces an ObjectProperty with a null value.
                IFCVALUE nominalValue = ifcPropertySingleValue.getNominalValue();
                export(parentPset, propertyName, nominalValue, null);
            } else if (ifcSimpleProperty instanceof IFCPROPERTYLISTVALUE) {
                IFCPROPERTYLISTVALUE ifcpropertylistvalue = (IFCPROPERTYLISTVALUE) ifcSimpleProperty;
                IFCVALUE_VECTOR listValues = ifcpropertylistvalue.getListValues();
                // List values always go through listConverter, which stores null, a single value
                // or a Vector as described there.
                export(parentPset, propertyName, listValues, this.listConverter);
            } else if (ifcSimpleProperty instanceof IFCPROPERTYENUMERATEDVALUE) {
                IFCPROPERTYENUMERATEDVALUE ifcpropertyenumeratedvalue = (IFCPROPERTYENUMERATEDVALUE) ifcSimpleProperty;
                IFCVALUE_VECTOR enumerationValues = ifcpropertyenumeratedvalue.getEnumerationValues();
                // A single enumeration value is stored as that value alone, and several values are
                // stored as a list; a missing vector stores a null ObjectProperty.
                if (enumerationValues == null) {
                    export(parentPset, propertyName, null, null);
                } else if (enumerationValues.size() == 1) {
                    export(parentPset, propertyName, enumerationValues.get(0), null);
                } else {
                    export(parentPset, propertyName, enumerationValues, this.listConverter);
                }
            } else if (ifcSimpleProperty instanceof IFCPROPERTYBOUNDEDVALUE) {
                IFCPROPERTYBOUNDEDVALUE ifcpropertyboundedvalue = (IFCPROPERTYBOUNDEDVALUE) ifcSimpleProperty;
                // Lower and upper bounds are packed into a two-element vector in that order; a
                // missing bound is dropped by listConverter, so a set with only one bound stores a
                // bare value.
                IFCVALUE_VECTOR bounds = new IFCVALUE_VECTOR();
                bounds.add(ifcpropertyboundedvalue.getLowerBoundValue());
                bounds.add(ifcpropertyboundedvalue.getUpperBoundValue());
                export(parentPset, propertyName, bounds, this.listConverter);
            } else if (ifcSimpleProperty instanceof IFCPROPERTYREFERENCEVALUE) {
                IFCPROPERTYREFERENCEVALUE referencevalue = (IFCPROPERTYREFERENCEVALUE) ifcSimpleProperty;
                // Only referenced calendar dates are supported; other reference kinds are logged
                // and store nothing.
                IFCOBJECTREFERENCESELECT reference = referencevalue.getPropertyReference();
                ValueConverter converter = getConverterByType(reference);
                if (converter != null) {
                    export(parentPset, propertyName, reference, converter);
                } else {
                    System.err
                            .println("Unsupported property set property: " + ifcSimpleProperty.getClass().getName());
                }

            } else if (ifcSimpleProperty != null) {
                System.err
                        .println("Unsupported property set property: " + ifcSimpleProperty.getClass().getName());
            }
        } else if (ifcProperty instanceof IFCCOMPLEXPROPERTY) {
            IFCCOMPLEXPROPERTY ifcComplexProperty = (IFCCOMPLEXPROPERTY) ifcProperty;
            IFCPROPERTY_VECTOR ifcProperties = ifcComplexProperty.getHasProperties();
            if (ifcProperties != null && !ifcProperties.isEmpty()) {
                for (Iterator iter = ifcProperties.iterator(); iter.hasNext();) {
                    IFCPROPERTY ifcSubProperty = (IFCPROPERTY) iter.next();
                    export(parentPset, propertyName, ifcSubProperty);
                }
            }
        }
    }

    /**
     * Chooses a converter for a referenced object by its runtime type; only IFCCALENDARDATE has
     * one, and anything else, including null, yields null.
     */
    private ValueConverter getConverterByType(IFCOBJECTREFERENCESELECT reference) {
        if (reference instanceof IFCCALENDARDATE) {
            return this.calendarDateConverter;
        }
        return null;
    }

    /**
     * Skips null values, so optional attributes of lining, panel and reinforcement definitions
     * produce no property at all.
     */
    private void export(PropertySet parentPset, String propertyName, Object nominalValue) {
        if (nominalValue != null) {
            export(parentPset, propertyName, nominalValue, null);
        }
    }

    /**
     * Stores one value in the set. An explicit converter is used as given; otherwise one is looked
     * up from the value's class.
     */
    private void export(PropertySet parentPset, String propertyName,
            Object nominalValue, ValueConverter converter) {
        if (converter == null && nominalValue != null) {
            Class clazz = nominalValue.getClass();
            converter = getValueConverter(clazz);
        }

        // With no converter the value stays null and the property is stored as an ObjectProperty,
        // so the name still appears in the set with an empty value.
        Class propertyClass = ObjectProperty.class;
        Object value = null;
        if (converter != null) {
            value = converter.convert(nominalValue);
            propertyClass = converter.getPropertyClass();
        }

        // The converter is passed along so its finishProperty hook, such as setting the quantity
        // type, runs on the property that was stored.
        setValue(parentPset, propertyName, propertyClass, value, converter);

    }

    /**
     * Stores the tendon's attributes in an "Ifc Dimensions" set on the imported entity; tendons
     * that were not imported are skipped.
     */
    void exportTendon(IFCTENDON ifcObj) {
        String guid = ifcObj.getGlobalId().getStringValue();

        SEntity entity = this.ifc2x.getModel().getImportedObjects().get(guid);

        if (entity != null) {
            // A new set is built every time; this path does not copy an existing dimensions set
            // the way exportOverallDimensions does.
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);

            // Null attributes are skipped, and each non-null one is converted by its class, so
            // length measures are unit-converted and enumeration types are stored as their key
            // text.
            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "PredefinedType", ifcObj.getPredefinedType());
            export(pset, "NominalDiameter", ifcObj.getNominalDiameter());
            export(pset, "CrossSectionArea", ifcObj.getCrossSectionArea());
            export(pset, "TensionForce", ifcObj.getTensionForce());
            export(pset, "PreStress", ifcObj.getPreStress());
            export(pset, "FrictionCoefficient", ifcObj.getFrictionCoefficient());
            export(pset, "AnchorageSlip", ifcObj.getAnchorageSlip());
            export(pset, "MinCurvatureRadius", ifcObj.getMinCurvatureRadius());

            // The cached instance is the one attached, so tendons with identical attributes share
            // one set.
            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }

    /**
     * Stores the reinforcing bar's attributes the same way as exportTendon: a new dimensions set
     * with null attributes skipped, cached, then attached.
     */
    void exportReinforcingBar(IFCREINFORCINGBAR ifcObj) {
        String guid = ifcObj.getGlobalId().getStringValue();

        SEntity entity = this.ifc2x.getModel().getImportedObjects().get(guid);

        if (entity != null) {
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);

            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "NominalDiameter", ifcObj.getNominalDiameter());
            export(pset, "CrossSectionArea", ifcObj.getCrossSectionArea());
            export(pset, "BarLength", ifcObj.getBarLength());
            export(pset, "BarRole", ifcObj.getBarRole());
            export(pset, "BarSurface", ifcObj.getBarSurface());

            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }

    /**
     * Stores the reinforcing mesh's attributes the same way: a new dimensions set with null
     * attributes skipped, cached, then attached to the imported entity.
     */
    void exportReinforcingMesh(IFCREINFORCINGMESH ifcObj) {
        String guid = ifcObj.getGlobalId().getStringValue();

        SEntity entity = this.ifc2x.getModel().getImportedObjects().get(guid);

        if (entity != null) {
            PropertySet pset = new PropertySet(entity);
            pset.setSource(IFC_SOURCE);
            pset.setName(IFC_DIMENSIONS);

            export(pset, "SteelGrade", ifcObj.getSteelGrade());
            export(pset, "MeshLength", ifcObj.getMeshLength());
            export(pset, "MeshWidth", ifcObj.getMeshWidth());
            export(pset, "LongitudinalBarNominalDiameter", ifcObj.getLongitudinalBarNominalDiameter());
            export(pset, "TransverseBarNominalDiameter", ifcObj.getTransverseBarNominalDiameter());
            export(pset, "LongitudinalBarCrossSectionArea", ifcObj.getLongitudinalBarCrossSectionArea());
            export(pset, "TransverseBarCrossSectionArea", ifcObj.getTransverseBarCrossSectionArea());
            export(pset, "LongitudinalBarSpacing", ifcObj.getLongitudinalBarSpacing());
            export(pset, "TransverseBarSpacing", ifcObj.getTransverseBarSpacing());

            pset = getCachedPropertySet(pset);
            entity.addExtensionProperty(pset.getName(), pset);
        }
    }
}

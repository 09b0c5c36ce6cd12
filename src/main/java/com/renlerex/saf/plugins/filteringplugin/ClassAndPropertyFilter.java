/*
 * Decides whether a model entity passes one filter row made of an entity class, a property, an
 * operator, a target value and an include, exclude or ignore state. accept first checks the class,
 * then reads the property value from the entity, coerces it to a string, a rounded double or a
 * start-of-day date to suit the target, and lets the operator compare the two. The target is kept
 * in serialized form: writeObject writes it through the property reference's serializeValue, and
 * getTargetValue runs deserializeValue once, tracked by the transient deserialized flag.
 * readObject also maps filters saved in older formats to current operators and collection targets,
 * and Date targets are held in UTC.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.util.DateUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DiscretePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoublePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassAndPropertyFilter
    implements EntityFilterInterface
{
    /**
     * Fixed so that saved filters keep loading; readObject handles the older field layouts.
     */
    private static final long serialVersionUID = -6029753371350969395L;

    private static final Logger LOG = LoggerFactory.getLogger(ClassAndPropertyFilter.class);

    /**
     * Entity.class stands for any class that FilteringPlugin.isSupportedClass accepts, see
     * isClass.
     */
    private Class<? extends Entity> clazz = Entity.class;

    private FilterState filterState = FilterState.include;

    private OperatorInterface operator = Operators.CONTAINS;

    private PropertyReference propertyReference = new IdentificationPropertyReference(IdentificationType.GUID);

    /**
     * Transient because writeObject writes it separately in serialized form; a Date here is held
     * in UTC, see setTargetValue.
     */
    private transient Object targetValue = null;

    /**
     * Shared plugin singleton; FilterState takes its localized names and tooltips from it.
     */
    private static FilteringPlugin plugin = FilteringPlugin.getInstance();

    /**
     * False until getTargetValue has passed the target through deserializeValue; new, copied and
     * deserialized filters all start with false.
     */
    private transient boolean deserialized = false;

    /**
     * Each constant supplies a localized display name and tooltip from the plugin resources and a
     * null icon; accept returns true at once for ignore.
     */
    public static enum FilterState
    {
        include
        {
            @Override
            public String toString()
            {
                return plugin.getString("ClassAndPropertyFilter.include.Name");
            }


            @Override
            public Icon getIcon()
            {
                return null;
            }


            @Override
            public String getTooltipText()
            {
                return plugin.getString("ClassAndPropertyFilter.include.Tooltip");
            }
        },
        exclude
        {
            @Override
            public String toString()
            {
                return plugin.getString("ClassAndPropertyFilter.exclude.Name");
            }


            @Override
            public Icon getIcon()
            {
                return null;
            }


            @Override
            public String getTooltipText()
            {
                return plugin.getString("ClassAndPropertyFilter.exclude.Tooltip");
            }
        },
        ignore
        {
            @Override
            public String toString()
            {
                return plugin.getString("ClassAndPropertyFilter.ignore.Name");
            }


            @Override
            public Icon getIcon()
            {
                return null;
            }


            @Override
            public String getTooltipText()
            {
                return plugin.getString("ClassAndPropertyFilter.ignore.Tooltip");
            }
        };


        @Override
        public abstract String toString();


        public abstract Icon getIcon();


        public abstract String getTooltipText();
    }

    public ClassAndPropertyFilter()
    {
    }

    /**
     * Copy constructor. <strong>
     * DO NOT CHANGE THIS TO SOME FANCY GENERIC APPROACH. IT WILL LEAD TO PROBLEMS.</strong>
     */
    public ClassAndPropertyFilter(ClassAndPropertyFilter other)
    {
        clazz = other.clazz;
        // Going through setFilterState keeps the current state when the other filter's state is
        // null.
        setFilterState(other.filterState);
        operator = other.operator;
        propertyReference = other.propertyReference;
        // A collection target is copied, any other target value is shared. deserialized is not
        // copied, so the copy runs the target through deserializeValue again on its first read.
        targetValue = other.targetValue instanceof Collection<?> ? copyCollection((Collection<?>) other.targetValue) : other.targetValue;
    }

    /**
     * Any collection that is neither a HashSet nor a Vector, for example a LinkedList, is copied
     * into an ArrayList.
     */
    private static Collection<Object> copyCollection(Collection<?> collection)
    {
        // A HashSet or Vector target keeps its class, so the copy still equals the original.
        return collection instanceof HashSet<?> ? new HashSet<Object>(collection)
            : collection instanceof Vector<?> ? new Vector<Object>(collection) : new ArrayList<Object>(collection);
    }

    /**
     * Combines the same five fields that equals compares, using the usual prime-31 scheme.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
        result = prime * result + ((filterState == null) ? 0 : filterState.hashCode());
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + ((propertyReference == null) ? 0 : propertyReference.hashCode());
        result = prime * result + ((targetValue == null) ? 0 : targetValue.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClassAndPropertyFilter other = (ClassAndPropertyFilter) obj;
        // Class, filter state and operator are compared by reference, not with equals.
        if (clazz != other.clazz) {
            return false;
        }
        if (filterState != other.filterState) {
            return false;
        }
        if (operator != other.operator) {
            return false;
        }
        if (propertyReference == null) {
            if (other.propertyReference != null) {
                return false;
            }
        } else if (!propertyReference.equals(other.propertyReference)) {
            return false;
        }
        if (targetValue == null) {
            return other.targetValue == null;
        } else if (other.targetValue == null) {
            return targetValue == null;
        } else {
            // Targets of different classes are unequal, so a Vector and an ArrayList holding the
            // same elements, which List.equals treats as equal, do not match here.
            if (targetValue.getClass() != other.targetValue.getClass()) {
                return false;
            }
        }
        if (!targetValue.equals(other.targetValue)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean accept(Entity entity)
    {
        // An ignored filter accepts every entity.
        if (getFilterState() == FilterState.ignore) {
            return true;
        }
        boolean isClass = isClass(entity);
        boolean isValue = true;

        // A unary operator needs no target, so a null target only blocks the comparison for binary
        // operators.
        boolean isTargetNotNull = ((operator != null && operator.isUnary())) ? true : targetValue != null;

        // If the class matches but the property or operator is missing, or a binary operator has
        // no target, the comparison is skipped, isValue stays true and the entity is accepted.
        if (isClass && isTargetNotNull && propertyReference != null && operator != null) {
            Object value = propertyReference.getValue(entity);

            // Resolve the desired target
            Object target = getTargetValue();
            // A non-string value is read as a string when the target is a string, or when a ONE_OF
            // or NONE_OF target is a collection of strings; a number compared against the target
            // list ["A", "B"] is therefore compared through getStringValue.
            if (!(value instanceof String) && (target instanceof String || useStringForOperator(operator, value, target))) {
                value = propertyReference.getStringValue(entity);
            } else if (value instanceof Double) {
                // Doubles are rounded through DoublePropertyReference for this property before the
                // comparison.
                value = DoublePropertyReference.getRoundedInternalValue(propertyReference, (Double) value);
            } else if (value instanceof Date) {
                // Dates are truncated to the start of their day, so the entity's time of day takes
                // no part in the comparison.
                value = DateUtils.startOfDay((Date) value);
            }
            isValue = operator.accept(value, target);
        }
        return isClass && isValue;
    }


    /**
     * True only for ONE_OF or NONE_OF with a value that is not a collection and a target
     * collection whose first element is a String.
     */
    private boolean useStringForOperator(OperatorInterface operator, Object value, Object target)
    {
        if ((operator == Operators.ONE_OF || operator == Operators.NONE_OF)
                && !(value instanceof Collection) && isCollectionContainingString(target)) {
            return true;
        } else {
            return false;
        }

    }


    private boolean isCollectionContainingString(Object value)
    {
        // Only the first element is checked; an empty collection yields false.
        return value instanceof Collection<?> && !((Collection<?>) value).isEmpty() &&
                ((Collection<?>) value).iterator().next() instanceof String;
    }


    /**
     * With the default Entity.class any SElement or SSpace subclass matches; otherwise the
     * entity's class must equal clazz exactly, except that SType also matches its subclasses.
     */
    protected boolean isClass(Entity entity)
    {
        if (clazz == Entity.class)
            return FilteringPlugin.isSupportedClass(entity.getClass());
        return (clazz != null && clazz.equals(entity.getClass())) || (clazz == SType.class && SType.class.isInstance(entity));
    }

    /**
     * @return the entity class to be filtered
     */
    public Class<? extends Entity> getClazz()
    {
        return clazz;
    }

    /**
     * @param targetValueClazz the entity class to be filtered
     */
    public void setClazz(Class<? extends Entity> targetValueClazz)
    {
        // A new class clears the property reference, which through setPropertyReference also
        // clears the target and may drop the operator; passing the same class changes nothing.
        if (clazz != targetValueClazz) {
            clazz = targetValueClazz;
            setPropertyReference(null);
        }
    }

    /**
     * @return the operator
     */
    public OperatorInterface getOperator()
    {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(OperatorInterface operator)
    {
        // tuneValue gets the target as getTargetValue returns it, deserialized and converted from
        // UTC, and its result is stored back through setTargetValue, which turns a Date into UTC
        // again.
        this.operator = operator;
        if (operator != null)
            setTargetValue(operator.tuneValue(getTargetValue()));
    }

    public PropertyReference getPropertyReference()
    {
        return propertyReference;
    }

    public void setPropertyReference(PropertyReference propertyReference)
    {
        // Only a different reference instance resets state: the target is cleared, and the
        // operator is cleared when there is no property or the property's operators do not include
        // it.
        if (this.propertyReference != propertyReference) {
            this.propertyReference = propertyReference;
            targetValue = null;
            if (operator != null) {
                if (propertyReference == null) {
                    operator = null;
                } else {
                    List<OperatorInterface> availableOperators = Arrays.asList(propertyReference.getOperators());
                    if (!availableOperators.contains(operator)) {
                        operator = null;
                    }
                }
            }
        }
    }

    /**
     * @return the targetValue
     */
    public synchronized Object getTargetValue()
    {
        // The first read after construction, copying or deserialization converts the stored form;
        // a collection is converted in place, so its instance and class remain. While
        // propertyReference is null the flag stays false and conversion waits.
        if (!deserialized && propertyReference != null) {
            if (targetValue instanceof Collection) {
                deserializeValuesIncollection((Collection<Object>) targetValue, propertyReference);

            } else {
                targetValue = propertyReference.deserializeValue(targetValue);
            }
            deserialized = true;
        }
        // The field keeps the UTC date; callers receive it converted back.
        if (targetValue instanceof Date) {
            return DateUtils.convertDateFromUTCDate((Date) targetValue);
        }
        return targetValue;

    }

    /**
     * @param targetValue the targetValue to set
     */
    public void setTargetValue(Object targetValue)
    {
        // Dates are stored in UTC, matching the conversion getTargetValue applies on read. The
        // deserialized flag is left as it is, so while it is still false the next getTargetValue
        // passes this value through deserializeValue.
        if (targetValue instanceof Date) {
            targetValue = DateUtils.convertDateToUTCDate((Date) targetValue);
        }
        this.targetValue = targetValue;
    }

    @Override
    public String toString()
    {
        return filterState + ", " + clazz + ", " + propertyReference + ", " + operator + ", " + targetValue;
    }

    /**
     * @return the filterState
     */
    public FilterState getFilterState()
    {
        return filterState;
    }

    /**
     * @param state the filterState to set. If the state is null the old filter is maintained
     */
    public final void setFilterState(FilterState state)
    {
        if (state != null) {
            filterState = state;
        } else
            LOG.warn("Trying to set Filter State to: null. Converted Filter State to: " + filterState.toString());
    }

    /**
     * Try to fix filter's target value for value changes
     */
    public void refreshTargetValue()
    {
        // Called first so the stored target is in deserialized form before it is checked against
        // the current values.
        getTargetValue();
        if (targetValue != null) {
            if (propertyReference != null) {
                // Only discrete properties are checked: a collection target keeps just the values
                // still offered for the class, so targets [A, B] against current values [B, C]
                // become [B], while a single target no longer offered is cleared. Without a
                // property the target is cleared.
                if (propertyReference instanceof DiscretePropertyReference) {
                    DiscretePropertyReference dpr = (DiscretePropertyReference) propertyReference;
                    Collection<?> values = dpr.getTargetValues(getClazz());
                    if (targetValue instanceof Collection) {
                        ((Collection<?>) targetValue).retainAll(values);
                    } else {
                        if (!values.contains(targetValue)) {
                            targetValue = null;
                        }
                    }
                }
            } else {
                targetValue = null;
            }
        }
    }

    /**
     * Builds a new collection of serialized elements; a HashSet stays a HashSet, and any other
     * collection, Vector included, becomes an ArrayList.
     */
    private Collection<?> serializeValuesIncollection(Collection<?> collection, PropertyReference propertyReference)
    {
        Collection<Object> serialized = collection instanceof HashSet<?> ? new HashSet<Object>() : new ArrayList<Object>();

        Iterator iter = collection.iterator();

        while (iter.hasNext()) {
            Object element = iter.next();
            serialized.add(propertyReference.serializeValue(element));
        }
        return serialized;
    }

    private void deserializeValuesIncollection(Collection<Object> collection, PropertyReference propertyReference)
    {
        // Converted elements are gathered first and then written back into the same collection, so
        // the caller's instance and its class survive.
        Collection<Object> store = new ArrayList<Object>(collection.size());

        Iterator iter = collection.iterator();

        while (iter.hasNext()) {
            Object element = iter.next();
            store.add(propertyReference.deserializeValue(element));
        }
        collection.clear();
        collection.addAll(store);
    }

    // Custom serialization of the target value
    private void writeObject(ObjectOutputStream oos)
        throws IOException
    {
        // Default fields go first, then the target as one extra object, which is null when there
        // is no property or no target.
        oos.defaultWriteObject();
        Object serializedValue = null;

        if (propertyReference != null && targetValue != null) {
            if (targetValue instanceof Collection) {
                serializedValue = serializeValuesIncollection((Collection<?>) targetValue, propertyReference);
            } else
                serializedValue = propertyReference.serializeValue(targetValue);
        }
        oos.writeObject(serializedValue);
    }

    // Custom deserialization, converting filters stored in older formats
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Fields are read by name so that streams written before filterState existed still load.
        ObjectInputStream.GetField fields = ois.readFields();
        clazz = (Class<? extends Entity>) fields.get("clazz", null);
        operator = (OperatorInterface) fields.get("operator", null);
        propertyReference = (PropertyReference) fields.get("propertyReference", null);
        // The target is read right after the default fields, in the order writeObject writes it.
        targetValue = ois.readObject();

        filterState = (FilterState) fields.get("filterState", null);
        // Older streams carried a boolean enabled instead of filterState: true, or absent, maps to
        // include and false to ignore.
        if (filterState == null) {
            boolean enabled = fields.get("enabled", true);
            filterState = enabled ? FilterState.include : FilterState.ignore;
        }

        PropertyReference pref = getPropertyReference();
        if (pref instanceof IdentificationPropertyReference) {
            IdentificationType type = ((IdentificationPropertyReference) pref).getType();
            // Domain filters with an equality or one-of operator get EQUALS and NOT_EQUALS mapped
            // to ONE_OF and NONE_OF and their targets converted to BuildingIndustryDomains;
            // geometry and classification filters get the operator mapped and a single target
            // wrapped in a list.
            if (type == IdentificationType.DOMAIN) {
                if (operator == Operators.ONE_OF || operator == Operators.NONE_OF ||
                        operator == Operators.EQUALS || operator == Operators.NOT_EQUALS) {
                    convertOldOperator();
                    convertOldDomainTargetValue();
                }
            } else if (type == IdentificationType.GEOMETRY) {
                convertOldOperatorAndTargetValue();
            }
        } else if (pref instanceof ClassificationPropertyReference) {
            convertOldOperatorAndTargetValue();
        }
    }

    private void convertOldOperatorAndTargetValue()
    {
        convertOldOperator();
        convertOldTargetValueToCollection();
    }


    private void convertOldOperator()
    {
        if (operator == Operators.EQUALS) {
            operator = Operators.ONE_OF;
        } else if (operator == Operators.NOT_EQUALS) {
            operator = Operators.NONE_OF;
        }
    }


    private void convertOldTargetValueToCollection()
    {
        // Collections and arrays are left as they are; a target "X" with ONE_OF becomes the list
        // ["X"], while any other operator keeps "X" as it is.
        if (targetValue != null && !(targetValue instanceof Collection<?>) && !(targetValue instanceof Object[])) {
            if (operator == Operators.ONE_OF || operator == Operators.NONE_OF) {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(targetValue);
                targetValue = list;
            }
        }
    }


    private void convertOldDomainTargetValue()
    {
        Collection<BuildingIndustryDomains> converted = BuildingIndustryDomains.convert(targetValue);
        // An array is replaced by an Object[] of the converted domains, and a collection or a
        // single value by the converted domains.
        if (targetValue instanceof Object[]) {
            targetValue = converted.toArray(new Object[converted.size()]);
        } else if (targetValue != null) {
            targetValue = converted;
        }
    }

}

/*
 * Holds one typed value of an entity together with a status and a dependency graph, and keeps
 * dependents consistent when the value changes. getValue recalculates through the calculator when
 * the status is below CALCULATED. While it runs, a thread-local current property makes each nested
 * getValue record an edge: the caller goes into this property's to-list and this property into the
 * caller's from-list. Changing or removing a value walks the to-list and clears or recalculates
 * dependents, leaving SET and LOCKED ones alone, while a static hold flag queues recalculations
 * until releaseMethods and serialization writes only selected calculated values, handing the
 * to-lists to the model.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sai.pmi.IProperty;
import com.renlerex.sai.pmi.IValueCalculator;
import com.renlerex.sai.pmi.PropertyStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Base class for properties attached to Entity instances.
 * <ul>
 * <li>DUMMY : the property is a dummy used only as a comparison parameter</li>
 * <li>NOT_DETERMINED : no value is set</li>
 * <li>DEFAULT : an inherited default value</li>
 * <li>REMOVED : any neighbour has changed and the value is not evaluated yet</li>
 * <li>CALCULATED : the value is calculated</li>
 * <li>SET : the value is set by a user</li>
 * <li>LOCKED : the value is not editable</li>
 * </ul>
 */
public abstract class Property<T extends Object> extends Item implements Serializable, IProperty
{
    /** Note: if you remove any of these remember to update PropertyStatus so that status mappings stay correct!
     */
    public final static int DUMMY = -2;
    /**
     * The numeric order is relied on throughout: statuses below CALCULATED are recalculated by
     * getValue when a calculator exists, and statuses above it (SET, LOCKED) mark the model
     * modified and are protected from cascading removal.
     */
    public final static int NOT_DETERMINED = 0;
    public final static int DEFAULT = 1;
    public final static int REMOVED = 2;
    public final static int CALCULATED = 3;
    public final static int SET = 4;
    public final static int LOCKED = 5;

    private final static int STATUS_MASK = 0x07; // status is the three lowest bits

    /**
     * Turning it off keeps only the low three status bits, so every bit above the mask is dropped,
     * not just MAINTAINED_BIT.
     */
    public void setMaintained(boolean maintained)
    {
        if (maintained)
            status |= MAINTAINED_BIT;
        else
            status &= STATUS_MASK;
    }

    public boolean isMaintained()
    {
        return (status & MAINTAINED_BIT) != 0;
    }

    /**
     * Compares the raw field rather than getStatus, since DUMMY (-2) masked with STATUS_MASK gives
     * 6, which is not a defined status.
     */
    public boolean isDummy()
    {
        return status == DUMMY;
    }

    Property()
    {
    }

    /** Property constructor.
     * @param parent
     */
    public Property(Entity parent)
    {
        setParent(parent);
    }

    /**
     * The default goes through the final setValuePrimitive, so it gets status DEFAULT without
     * string interning; a fresh property has no dependents, so nothing propagates.
     */
    public Property(Entity parent, T defaultValue)
    {
        this(parent);
        setValuePrimitive(defaultValue);
    }

    public IValueCalculator getCalculator()
    {
        return calculator;
    }

    /**
     * The parent must be set before a time-consuming calculator is installed, or its entity class
     * is not registered; the registry is static and this method only adds to it.
     */
    protected void setCalculator(IValueCalculator calculator)
    {
        this.calculator = calculator;
        if (calculator instanceof TimeConsumingCalculator)
        {
            Item parent = getParent();
            if (parent instanceof Entity)
            {
                classesWithTimeConsumingCalculators.add((Class<? extends Entity>) parent.getClass());
            }
        }
    }

    /** Return the value without checking for new values
     */
    public T checkValue()
    {
        // Unlike getValue, this neither calculates nor records a dependency edge to the property
        // currently being calculated.
        return value;
    }

    /**
     * @return true if the value is set and false if not.
     */
    public boolean isValue()
    {
        // Only the stored value counts; a property that getValue would calculate still reports
        // false until it has been calculated.
        return value != null;
    }

    /**
     * Pool of emptied collections shared by all properties; getValue pops one to hold its stale
     * from entries and pushes it back cleared, so lists are reused across recalculations.
     */
    private static final Stack<Collection<Property<?>>> collectionStack = new Stack<Collection<Property<?>>>();

    /** Calculate the value dynamically if status is less than CALCULATED.
     * Returns the value if one exists.
     * @return
     */
    public synchronized T getValue()
    {
        // Start with the stored value; it is returned unchanged when no recalculation happens.
        T v = value;
        // Remember the caller whose calculation is in progress on this thread; until the finally
        // block, any property read inside this one treats this one as its caller.
        Property<?> previous = getCurrentProperty();
    	setCurrentProperty(this);
        // Record the edge both ways: the caller lists this property among its from entries, and
        // this one lists the caller among its to entries. Both adds ignore duplicates.
        if (previous != null)
        {
            previous.addFrom(this);
            this.addTo(previous);
        }
        try
        {
        	if (getStatus() < CALCULATED && calculator != null)
        	{
                Collection<Property<?>> oldFrom = null;
                // Move the current from entries aside and clear their slots, so calculateValue
                // rebuilds the from-list with only the properties it reads this time.
                if (first_to > 0)
                {
                    synchronized (collectionStack)
                    {
                        if (collectionStack.isEmpty())
                            oldFrom = new ArrayList<Property<?>>(first_to);
                        else
                        	oldFrom = collectionStack.pop();
                    }
                    for (int i = 0 ; i < first_to ; i++)
                    {
                        Property<?> p = dependencies[i];
                        if (p != null)
                        {
                        	oldFrom.add(p);
                            dependencies[i] = null;
                        }
                    }
                }
                // Nested getValue calls inside the calculation add fresh from entries, since this
                // property is now current.
                v = calculateValue(calculator);
                // Entries present again after calculating are kept; each stale one has this
                // property removed from its to-list. For example, if the old from-list was {A, B}
                // and the calculation read only B, A.removeDependency(this, true) runs and A no
                // longer clears this property when it changes.
                if (oldFrom != null)
                {
                    if (dependencies != null)
                        for (int i = 0 ; i < dependencies.length ; i++)
                        {
                            Property<?> p = dependencies[i];
                            if (p != null)
                                oldFrom.remove(p);
                        }
                    for (Iterator<Property<?>> iterator = oldFrom.iterator() ; iterator.hasNext() ;)
                    {
                        Property<?> prop = iterator.next();
                        prop.removeDependency(this, true);
                    }
                    oldFrom.clear();
                    collectionStack.push(oldFrom);
                }
                // Passing previous stops the resulting propagation at the caller, which is
                // mid-calculation and must not have its value removed.
                setValuePrimitive(previous, v, CALCULATED);
            }
        }
        finally
        {
            // Restore the caller even if the calculation throws, so the thread's current property
            // does not stay pointed at this one.
            setCurrentProperty(previous);
        }
        return v;
    }

    /**
     * Clears the first slot holding the same instance, in the to-region when to is true and
     * otherwise in the from-region; the array is not compacted, and addFromTo reuses freed slots.
     */
    void removeDependency(Property<?> property, boolean to)
    {
        if (dependencies != null)
        {
            int start = to ? first_to : 0;
            int end = to ? dependencies.length : first_to;
        	for (int i = start ; i < end ; i++)
        	{
        		Property<?> p = dependencies[i];
        		if (p == property)
        		{
        			dependencies[i] = null;
        	    	return;
        		}
        	}
        }
    }

    protected abstract T calculateValue(IValueCalculator calculator);

    /**
     * Marks the value as removed and, for maintained properties, recalculates it
     * immediately or queues it while methods are held.
     */
    private void reEvaluateValue()
    {
    	// Only maintained properties recalculate at once; others just drop their value and wait
    	// for the next getValue.
    	if (isMaintained())
    	{
    		// A deleted property, or one whose parent is deleted, is set to NOT_DETERMINED and
    		// keeps its current value.
    		if (!isDeleted() && !getParent().isDeleted())
    		{
    			setStatus(REMOVED);
                // While methods are held, the property stays REMOVED with its old value and is
                // queued for releaseMethods.
                if (getMethodHold())
                {
                    getUnfinishedProperties().add(this);
                }
                else
                {
                	try
                	{
                		// Clearing the current property keeps the recalculation from being
                		// recorded as a dependency of whatever calculation triggered this removal.
                		setCurrentProperty(null);
                		getValue(); // Recalc!
                		setCurrentProperty(null);
                	}
                	catch (Exception e)
                	{
                		// recalculation failures are ignored
                	}
                }
            }
    		else
    			setStatus(NOT_DETERMINED);
    	}
        else
        {
        	setStatus(REMOVED);
            value = null;
        }
    }

    /**
     * Unlinks this property from both sides: for each from entry (index below first_to) it removes
     * this from that property's to-list, and for each to entry from that property's from-list.
     */
    private void removeDependencies()
    {
        if (dependencies != null)
        {
            for (int i = 0 ; i < dependencies.length ; i++)
            {
                Property<?> p = dependencies[i];
                if (p != null)
                	p.removeDependency(this, i < first_to);
            }
            dependencies = null;
        }
        first_to = 0;
    }

    /**
     * Each entity related to this property through a Required relation is deleted along with it.
     */
    private void deleteRequired()
    {
    	if (!hasRelation(Required.class))
    		return ;
        for (Iterator<Entity> iter = getRelated(Required.class, true, Entity.class).iterator() ; iter.hasNext() ;)
        {
            Entity entity = iter.next();
            entity.delete();
        }
    }

    /**
     * Orders properties so that those others depend on tend to come first; mutually dependent and
     * unrelated properties fall back to the hash difference.
     */
    private static class PropertyComparator implements Comparator<Property<?>>
    {
		@Override
		public int compare(Property<?> p1, Property<?> p2)
		{
            if (p1 == p2)
            	return 0;
            // p1Dp2 is true when p1 appears in p2's to-list, that is, p1 read p2 during its
            // calculation; p2Dp1 is the reverse.
            boolean p1Dp2 = p2.containsDependencyTo(p1, true);
            boolean p2Dp1 = p1.containsDependencyTo(p2, true);
            int hashDifference = p1.hashCode() - p2.hashCode();
            if ((p1Dp2) == true && (p2Dp1) == true)
                return hashDifference; // Case : p1 and p2 depend on each other ==> comparison based on hashCode
            boolean p1HasTo = p1.hasTo();
            boolean p2HasTo = p2.hasTo();
            // A positive result sorts p1 after p2, which happens when p1 depends on p2, or when p1
            // has no dependents but p2 has; the next test is the mirror case.
            if ((p1Dp2) == true || (p1HasTo) == false && (p2HasTo) == true)
                return Math.abs(hashDifference); // Case : p2 goes after p1 
            if ((p2Dp1) == true || (p2HasTo) == false && (p1HasTo) == true)
                return -Math.abs(hashDifference); // Case : p1 goes after p2
            return hashDifference;
		}
    }

    /**
     * Entity classes, matched exactly, that own a property with a TimeConsumingCalculator;
     * initializeCalculatedPropertiesToBeSaved scans only entities of these classes.
     */
    private static final Set<Class<? extends Entity>> classesWithTimeConsumingCalculators = new HashSet<Class<? extends Entity>>();

    /**
     * Static and shared by every thread and property; holdMethods sets it and releaseMethods
     * clears it.
     */
    private static boolean isMethodHold = false;

    private static UnfinishedProperties unfinishedProperties =
        new UnfinishedProperties();

    /**
     * Bit 6, outside STATUS_MASK, so it rides along in status without changing getStatus.
     */
    private final static int MAINTAINED_BIT = 64;

    private int status = NOT_DETERMINED;

    /**
     * One array holds both edge lists: indices below first_to are from entries (properties this
     * one read while calculating) and the rest are to entries (properties that read this one).
     * Null slots are free. Being transient, it is not among the serialized fields; writeObject
     * hands the to-list to the model instead.
     */
    private transient Property<?>[] dependencies = null;
    private transient int first_to = 0;
    T value;

	static final long serialVersionUID = -460626762998179201L;


	/**
	 * Transient and not restored by readObject, so a deserialized property has no calculator until
	 * one is set again.
	 */
	private transient IValueCalculator calculator;
    private String name = null;

    static final Comparator<Property<?>> COMPARATOR = new PropertyComparator();

    @Override
    public void removeValue()
    {
    	removeValue(false);
    }

    protected void removeValue(boolean reevaluate)
    {
    	// Returning on REMOVED stops the cascade below from looping through cyclic dependencies.
    	if (getStatus() == REMOVED)
    		return ;
    	Item parentItem = getParent();
        if (parentItem instanceof Entity)
        {
            final Entity parent = (Entity)parentItem;
            Model model = parent.getModel();
            // Removing a SET or LOCKED value counts as a model change; calculated and default
            // values do not.
            if (model != null && getStatus() > CALCULATED)
                model.setModified(true);
    	}
    	setStatus(REMOVED);
        boolean evaluationPostponed = false;
        if (reevaluate)
        {
        	reEvaluateValue();
        	// A non-null value left by reEvaluateValue, as after a recalculation whose change
        	// already propagated through setValuePrimitive, or while queued under a hold, skips
        	// the cascade below.
        	evaluationPostponed = (value != null);
        }
        else
        	value = null;
        // Otherwise the non-null to entries are copied and sorted with COMPARATOR, so properties
        // that others read tend to be cleared before their readers.
        if ((evaluationPostponed) == false && (dependencies != null) == true && (dependencies.length - first_to > 0) == true)
        {
         // retrieve all dependent properties and remove their values in sorted order
            ArrayList<Property<?>> to = new ArrayList<Property<?>>(dependencies.length - first_to);
            for (int i = first_to ; i < dependencies.length ; i++)
            {	
               	Property<?> p = dependencies[i];
            	if (p != null)
            		to.add(p);
            }
            Property<?>[] properties = to.toArray(new Property[to.size()]);
            try
            {
            	Arrays.sort(properties, COMPARATOR);
            }
            catch (IllegalArgumentException e)
            {
            	// the comparator may violate its general contract; keep the unsorted order
            }
            // Status is re-read for each entry because an earlier removal in this loop may already
            // have cascaded to it.
            for (int i = 0 ; i < properties.length ; i++ )
            	if ((properties[i].getStatus() == REMOVED) == false && (properties[i].getStatus() >= SET) == false) // avoid setting protected properties
            		properties[i].removeValue(reevaluate);
        }
    }

    protected abstract void setValue(T p, boolean userSetting);

    /**
     * @param p The value of the property.
     * @param userSetting true if calling this method manually.
     */
    protected void setValuePrimitive(T p, boolean userSetting)
    {
        // Strings of any length other than 22 are swapped for their interned copy, so equal
        // strings share one instance.
        if (p instanceof String)
        {
            final String string = (String)p;
            if (string.length() != 22)
                p = (T)string.intern();
        }

        // A user setting gets SET, which protects the value from cascading removal; otherwise
        // DEFAULT, which getValue recalculates over whenever a calculator exists.
        if (userSetting)
            setValuePrimitive(null, p, SET);
        else
        	setValuePrimitive(null, p, DEFAULT);
    }

    /**
     * Final and without interning; the value constructor stores its default through here.
     */
    protected final void setValuePrimitive(T p)
    {
    	setValuePrimitive(null, p, DEFAULT);
    }

    public void propagateChange()
    {
    	propagateChange(null, false);
    }

    public void propagateChange(boolean forceDepth)
    {
        propagateChange(null, forceDepth);
    }

    /**
     * Walks the to entries: a dependent at CALCULATED or below is removed with reevaluation, and a
     * SET or LOCKED one is only descended into when forceDepth is true. Meeting previous ends the
     * whole walk, so dependents after it in the array are not visited.
     */
    private void propagateChange(Property<?> previous, boolean forceDepth)
    {
        if (dependencies != null)
	        for (int i = first_to ; i < dependencies.length ; i++)
	        {
				Property<?> prop = dependencies[i];
				if (prop != null)
				{
		            if (prop == previous) 
		            {
		            	return; // Avoid re-looping
		            }		
		            else if ((this == prop) == false && (prop.getStatus() > CALCULATED) == false)
		            	prop.removeValue(true);
		            else if (forceDepth == true)
			        	prop.propagateChange(this, forceDepth);
		            else if (this == prop)
		            	System.out.println("Error : this == prop: parent = " + getParent().toString() + " " + this);
                }
	        }
    }

    /**
     * @param previous - Don't try to delete previous's (property that called this property) value when this one changes.
     */
    private void setValuePrimitive(Property<?> previous, T p, int status)
    {
        // A change is a switch between null and non-null, or two non-null values that are not
        // equal by equals; two nulls count as unchanged.
        boolean valueChanged = false;

        if ((p != null && value == null) || (p == null && value != null))
            valueChanged = true;
        else if (p != null && value != null)
            valueChanged = !value.equals(p);

        if (valueChanged)
            value = p;

        // The model is marked modified only when the new status is SET or LOCKED and either the
        // value or the status actually changes.
        if (valueChanged || getStatus() != status)
        {
            Item parent = getParent();
            if (parent instanceof Entity)
            {
                final Entity parentEntity = (Entity)parent;
                Model model = parentEntity.getModel();
                if (model != null && status > CALCULATED)
                    model.setModified(true);
            }
        }
        // The status is stored even when nothing changed; setStatus keeps the maintained bit.
        setStatus(status);

        // Only a real value change reaches dependents; a calculation that returns an equal value
        // leaves them untouched.
        if (valueChanged)
        	propagateChange(previous, false);
    }

    /** Set the property name.
     * @param name
     */
    public void setName(String name)
    {
        if (name == null || name.length() == 22) // 22-character names are not interned
        	this.name = name;
        else
        	this.name = name.intern();
    }

    /** Get the name for the Property.
     * @return
     */
    public final String getName()
    {
        // Without an explicit name the parent is asked; the parent must be an Entity or null,
        // since it is cast without a check.
        if (name != null)
            return name;

        Entity parent = (Entity)getParent();
        return parent != null ? parent.getNameForItem(this) : null;
    }

    /** Get the display name for the Property.
     * @return
     */
    @Override
    public String getDisplayName()
    {
        return getName();
    }

    void addFrom(Property<?> property)
    {
    	addFromTo(property, false);
    }

    void addTo(Property<?> property)
    {
    	addFromTo(property, true);
    }

    /**
     * Adds to the to-region when to is true and otherwise to the from-region, ignoring an instance
     * already present and reusing a null slot before growing.
     */
    private final void addFromTo(Property<?> property, boolean to)
    {
    	if (dependencies == null)
    	{
    		// The first edge creates three slots: a to edge makes all three the to-region
    		// (first_to 0), while a from edge takes slot 0 and leaves slots 1 and 2 for to entries
    		// (first_to 1).
    		dependencies = new Property<?>[3];
    		dependencies[0] = property;
    		first_to = to ? 0 : 1;
    	}
    	else
    	{
    		int start = to ? first_to : 0;
    		int end = to ? dependencies.length : first_to;
    		for (int i = start ; i < end ; i++)
    			if (property == dependencies[i])
    				return ;
    		for (int i = start ; i < end ; i++)
    			if (dependencies[i] == null)
    			{
    				dependencies[i] = property;
    				return ;
    			}
    		// Growth adds two slots. A to edge is appended at the old length; a from edge shifts
    		// everything right by two, so with length 3 and first_to 1 the new array has length 5,
    		// first_to 3, the new entry in slot 1 and slot 0 free.
    		Property<?>[] newProps = new Property<?>[dependencies.length + 2];
    		if (to)
    		{
                System.arraycopy(dependencies, 0, newProps, 0, dependencies.length);
                newProps[dependencies.length] = property;
    		}
    		else
    		{
                System.arraycopy(dependencies, 0, newProps, 2, dependencies.length);
    			first_to += 2;
    			newProps[1] = property;
    		}
            dependencies = newProps;
    	}
    }

    /**
     * Copies the non-null entries of one region into a new list; an empty region, or no array at
     * all, yields the shared immutable empty list.
     */
    private Collection<Property<?>> getFromTo(boolean to)
    {
    	if (dependencies == null)
    		return Collections.emptyList();
		int start = to ? first_to : 0;
		int end = to ? dependencies.length : first_to;
		Collection<Property<?>> props = null;
		for (int i = start ; i < end ; i++)
		{
			Property<?> prop = dependencies[i];
			if (prop == null)
				continue;
			if (props == null)
				props = new ArrayList<Property<?>>(end - i);
			props.add(prop);
		}
		if (props == null)
			props = Collections.emptyList();
		return props;
    }

    /**
     * Identity test within one region; with to true, a true result means p read this property.
     */
    private boolean containsDependencyTo(Property<?> p, boolean to)
    {
    	if (dependencies != null)
    	{
    		int start = to ? first_to : 0;
    		int end = to ? dependencies.length : first_to;
    		for (int i = start ; i < end ; i++)
    		{
				Property<?> prop = dependencies[i];
				if (prop == p)
					return true;
    		}
    	}
    	return false;
    }

    /**
     * With no array yet, allocates one sized to the collection with first_to 0, so every slot
     * starts as a to slot; addTo then fills those slots and skips duplicates.
     */
    void setTo(Collection<Property<?>> collection)
    {
    	if (collection != null)
    	{
    		if (dependencies == null)
    		{
    		    dependencies = new Property<?>[collection.size()];
    		    first_to = 0;
    		}
    		for (Property<?> property : collection)
    			addTo(property);
    	}
    }

    public Collection<Property<?>> getFrom()
    {
        return getFromTo(false);
    }

    public Collection<Property<?>> getTo()
    {
        return getFromTo(true);
    }

    /**
     * True when any to slot is non-null; the comparator and writeObject use it to tell whether
     * anything reads this property.
     */
    boolean hasTo()
    {
        if (dependencies == null)
            return false;
        int start = first_to;
        int end = dependencies.length;
        for (int i = start; i < end; i++)
        {
            Property<?> prop = dependencies[i];
            if (prop != null)
                return true;
        }
        return false;
    }

    /**
     * The maintained bit survives status changes made through here.
     */
    public void setStatus(final int status)
    {
        this.status = isMaintained() ? status | MAINTAINED_BIT : status;
    }

    public int getStatus()
    {
        return status & STATUS_MASK;
    }

    /**
     * Assumes the parent entity already has a model; a null model throws NullPointerException on
     * getRelationsStore.
     */
    public void addRelationsToModel()
    {
    	if (!hasRelations())
    		return ;
        Item parentItem = getParent();
        if (parentItem instanceof Entity)
        {
            final Entity parent = (Entity)parentItem;
            Model model = parent.getModel();
            addRelationsTo(model.getRelationsStore());
        }
    }

    /**
     * Rebuilds the static selection used by writeObject: each CALCULATED property with a
     * TimeConsumingCalculator on an entity of a registered class, plus every property it
     * transitively read. It must run before writing for the selection to apply; a field that
     * cannot be read is reported and skipped.
     */
    static void initializeCalculatedPropertiesToBeSaved(final Model m)
    {
        calculatedPropertiesToSave = new HashSet<Property<?>>();
        if (!classesWithTimeConsumingCalculators.isEmpty())
        {
	        for (Enumeration<Entity> entities = m.getEntities(); entities.hasMoreElements();)
	        {
				Entity entity = entities.nextElement();
				Class<? extends Entity> clazz = entity.getClass();
				if (classesWithTimeConsumingCalculators.contains(clazz))
				{
			        Field[] fields = entity.getPropertyFields();
			        for (int i = 0 ; i < fields.length ; i++)
			        {
		                try
		                {
		                	Property<?> prop = (Property<?>)fields[i].get(entity);
		                	if (prop != null && prop.getCalculator() instanceof TimeConsumingCalculator && prop.getStatus() == CALCULATED)
		                	{
		                		calculatedPropertiesToSave.add(prop);
		                		collectPropertiesFromDependencies(prop, calculatedPropertiesToSave);
		                	}
		                }
		                catch (IllegalArgumentException e)
		                {
		                    e.printStackTrace();
		                }
		                catch (IllegalAccessException e)
		                {
		                    e.printStackTrace();
		                }
			        }
				}
            }
        }
    }

    /**
     * Empties the set but leaves it non-null, so writes after this treat no property as selected
     * and drop calculated values, unlike the null state before the first initialization.
     */
    static void clearCalculatedPropertiesToSave()
    {
    	calculatedPropertiesToSave.clear();
    }

	/**
	 * Depth-first over from-lists; HashSet.add returning false for an already collected property
	 * stops cycles.
	 */
	private static void collectPropertiesFromDependencies(Property<?> prop, HashSet<Property<?>> propertiesToSave)
	{
		for (Property<?> p : prop.getFrom())
			if (propertiesToSave.add(p))
				collectPropertiesFromDependencies(p, propertiesToSave);
	}

    /**
     * Properties in the selection, or all of them when no selection exists, write their value and
     * dependencies; an unselected CALCULATED property is written with a null value and status
     * DEFAULT, so it reads back as an unset default.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        boolean writeDependencies = calculatedPropertiesToSave == null || calculatedPropertiesToSave.contains(this);
        boolean writeValue = !(getStatus() == CALCULATED && !writeDependencies);

    	ObjectOutputStream.PutField putFields = oos.putFields();
    	putFields.put("name", name);

        Object tmpValue = value;
        int tmpStatus = status;
        if (!writeValue)
        {
        	value = null;
        	status = DEFAULT;
        }
        try
        {
            // The raw field is written, so a maintained property stores MAINTAINED_BIT along with
            // its status, except when the value is blanked.
            putFields.put("status", status);
            writeValue(putFields);
            oos.writeFields();
        }
        finally
        {
            // The live object gets its real value and status back, even when writing fails.
            value = (T)tmpValue;
            status = tmpStatus;
        }

        if (dependencies != null && writeDependencies && hasTo())
        {
            Item parent = getParent();
            Model model = null;
            
            // Climb the parent chain until an Entity, Model or Issue yields a model.
            for (; model == null && parent != null; parent = parent != null ? parent.getParent() : null)
            {
                if (parent instanceof Entity)
                {
                    model = ((Entity)parent).getModel();
                } else if (parent instanceof Model)
                {
                    model = (Model)parent;
                } else if (parent instanceof Issue)
                {
                    model = ((Issue)parent).getModel();
                }
            }
            
            // remove deleted properties from the list to be saved
           for (int i = 0 ; i < dependencies.length ; i++)
           {
                // The nulling changes the live array, in both regions, not just what is written.
                Property<?> prop = dependencies[i];
                if (prop != null && prop.isDeleted())
                    dependencies[i] = null;
           }
           Collection<Property<?>> to = getTo();
           if (to.size() > 0)
           {
               if (model != null)
               {
                    // The model receives the to-list, since the edges themselves are not among the
                    // serialized fields.
                    model.addPropertyWithDependencies(this, to);
               } else
               {
                   parent = getParent();
                   Item parentParent = parent != null ? parent.getParent() : null;
                   if (parent == null)
                   {
                       System.err.println("Parent not set for " + this + " parent = " + parent + " parent's parent = " + parentParent);
                   } else if (((Entity)parent).getModel() == null)
                   {
                       System.err.println("Model not set for " + parent + " parent = " + parentParent);
                   }
               }
           }
        }
    }

    /**
     * Non-final, so subclasses in this package can put the value in another form; the base puts it
     * under the field name value.
     */
    void writeValue(final ObjectOutputStream.PutField putFields)
    {
    	putFields.put("value", value);
	}

	@SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
    	ObjectInputStream.GetField gf = ois.readFields();
    	// -1 marks a stream without a status field.
    	status = gf.get("status", -1);
        value = (T)gf.get("value", null);
        // When the stream's class descriptor has an isMaintained field and it is true, the
        // maintained bit is added to the status read above.
        if (gf.getObjectStreamClass().getField("isMaintained") != null)
        {
        	boolean isMaintained = gf.get("isMaintained", false);
        	if (isMaintained)
        		setMaintained(isMaintained);
        }
    	name = (String)gf.get("name", null);
        // With no status field, status, value and name are read from the fields a, d and j
        // instead, with DEFAULT as the status fallback.
        if (status == -1)
        {
        	status = gf.get("a", DEFAULT);
        	value = (T)gf.get("d", null);
        	name = (String)gf.get("j", null);
        }
        // Names read back are always interned, including 22-character ones that setName stores as
        // is.
        if (name != null)
            name = name.intern();
    }

	@Override
    public void delete()
	{
        // Order matters: Required entities go first, then the value is removed while the to-list
        // still exists so dependents are cleared, and only then are the edges unlinked.
        deleteRequired();
		removeValue();
		removeDependencies();
		super.delete();
	}

    public String toString()
    {
        Item parent = getParent();
        return parent != null ? (parent + ":" + getName()) : "null parent: " + super.toString();
    }

    /**
     * Per-thread record of the property whose calculation is running; getValue sets it and
     * restores the previous one, which is how nested reads become edges.
     */
    private static final ThreadLocal<Property<?>> currentProperty =	new ThreadLocal<Property<?>>();
    
    /**
     * Null until initializeCalculatedPropertiesToBeSaved first runs; while null, writeObject
     * writes every property in full.
     */
    static HashSet<Property<?>> calculatedPropertiesToSave;

    public static Property<?> getCurrentProperty()
    {
    	return currentProperty.get();
	}

    public static void setCurrentProperty(Property<?> property)
    {
    	currentProperty.set(property);
	}

    /**
     * Returns a localized label from SaeRes; DUMMY and any undefined code give null.
     */
    public static String getStatusAsString(final int status)
    {
        String statusString = null;
        switch (status)
        {
        	case Property.NOT_DETERMINED:
        		statusString = SaeRes.getString("UNDEFINED");
        		break;
        	case Property.DEFAULT:
        		statusString = SaeRes.getString("DEFAULT");
        		break;
        	case Property.REMOVED:
        		statusString = SaeRes.getString("REMOVED");
        		break;
        	case Property.CALCULATED:
        		statusString = SaeRes.getString("CALCULATED");
        		break;
        	case Property.SET:
        		statusString = SaeRes.getString("SET");
        		break;
        	case Property.LOCKED:
        		statusString = SaeRes.getString("LOCKED");
        		break;
        }
        return statusString;
    }

    @Override
    public PropertyStatus getPropertyStatus()
    {
        // CALCULATED, SET, LOCKED and any other masked value all report PropertyStatus.SET.
        final int status = getStatus();
        switch (status)
        {
	        case NOT_DETERMINED:
	            return PropertyStatus.NOT_DETERMINED;
	        case DEFAULT:
	            return PropertyStatus.DEFAULT;
	        case REMOVED:
	            return PropertyStatus.REMOVED;
	        default:
	            return PropertyStatus.SET;
        }
    }

    @Override
    public void setPropertyStatus(PropertyStatus status)
    {
        // CALCULATED maps back to CALCULATED here, though getPropertyStatus reports it as SET; any
        // other PropertyStatus leaves the status unchanged.
        if (status == PropertyStatus.NOT_DETERMINED)
            setStatus(NOT_DETERMINED);
        else if (status == PropertyStatus.DEFAULT)
            setStatus(DEFAULT);
        else if (status == PropertyStatus.REMOVED)
            setStatus(REMOVED);
        else if (status == PropertyStatus.SET)
            setStatus(SET);
        else if (status == PropertyStatus.CALCULATED)
            setStatus(CALCULATED);
    }


    /**
     * Sets <b>isMethodHold</b> to <b>true</b>.<br>
     * While held, maintained properties are queued instead of being recalculated
     * in the <b>getValue</b> method.
     */
    public static void holdMethods()
    {
        isMethodHold = true;
    }


    /**
     * Sets <b>isMethodHold</b> to <b>false</b>.<br>
     * The properties queued during the holding period are evaluated.
     */
    public static void releaseMethods()
    {
        // The flag is cleared before the queue runs, so recalculations triggered during
        // evaluateValues happen at once instead of being queued again; clearing the current
        // property around it keeps them from being recorded as dependencies of an outer
        // calculation.
        if (isMethodHold)
        {
            isMethodHold = false;
            setCurrentProperty(null);
            unfinishedProperties.evaluateValues();
            setCurrentProperty(null);
        }
    }


    /**
     * Gets the value of <b>isMethodHold</b>.
     * 
     * @return the value of <b>isMethodHold</b>.
     */
    public static boolean getMethodHold()
    {
        return isMethodHold;
    }


    /**
     * Shared static queue; reEvaluateValue adds to it while methods are held.
     */
    public static UnfinishedProperties getUnfinishedProperties()
    {
        return unfinishedProperties;
    }

}

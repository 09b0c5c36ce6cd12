package com.renlerex.sae.redox;

import com.renlerex.sai.pmi.IProperty;
import com.renlerex.sai.pmi.IValueCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Property set holds a list of named properties, kept sorted by name for lookups.
 * <P>
 * Use newProperty-method to generate new properties using class information.
 */
public class PropertySet extends Property<Object> {
	/**
	 * Changing this value stops previously serialized property sets from being read back.
	 */
	static final long serialVersionUID = 5533359766805406131L;
    
    private ArrayList<Property<?>> propertyList;
    private String source;

    /**
     * Transient, so it is false after deserialization. False means the list must be sorted again
     * before any binary search by name.
     */
    private transient boolean sorted;
    
    
    /**
	 * Construct a PropertySet.
	 */
    public PropertySet(Entity parent) {
        super(parent);
        propertyList = null;
        source = null;

		sorted = false;
    }

    /**
     * Reads any of three serialized layouts into propertyList. Null entries are dropped, the value
     * is cleared and the status is set to 5.
     */
    private void readObject(java.io.ObjectInputStream stream)
            throws ClassNotFoundException, IOException {
		ObjectInputStream.GetField gf = stream.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();

        // Serialized form with a propertyList field
        if (osc.getField("propertyList") != null) {
            propertyList = (ArrayList) gf.get("propertyList", null);

        // Serialized form with namesAndProperties pairs
        } else if (osc.getField("namesAndProperties") != null) {
            Object[][] namesAndProperties = (Object[][]) gf.get(
                    "namesAndProperties", null);
            if (namesAndProperties != null && namesAndProperties.length > 0) {
                this.propertyList = new ArrayList(namesAndProperties.length);
                for(int i=0; i<namesAndProperties.length; i++) {
                    // Only element 1 of each pair is kept. The property carries its own name, so
                    // element 0 is not read.
                    propertyList.add((Property<?>) namesAndProperties[i][1]);
                }
            }

        // Serialized form with a name to property map
        } else if (osc.getField("namePropertyMap") != null) {
            HashMap namePropertyMap = (HashMap) gf.get("namePropertyMap", null);
            if (namePropertyMap != null) {
                this.propertyList =
                        new ArrayList(namePropertyMap.values());
            }
        }

        if (osc.getField("source") != null) {
            this.source = (String) gf.get("source", null);
        }

        // Nulls must go because the name comparator casts each element to Property and calls
        // getName on it.
        if (propertyList != null) {
            final Iterator<Property<?>> iterator = propertyList.iterator();
            while (iterator.hasNext()) {
                Property<?> property = iterator.next();
                if (property == null) {
                    iterator.remove();
                }
            }
        }

        setValuePrimitive(null);
        setStatus(LOCKED);
	}



    
    /**
     * Sorts by name, with unnamed properties last. Lists of zero or one element are only flagged
     * as sorted.
     */
    private void sortPropertyList() {
        if (propertyList != null && !sorted) {
            if (propertyList.size() > 1) {
                Property<?>[] array = propertyList.toArray(new
                        Property[propertyList.size()]);
                // Object sorting is stable, so properties that share a name keep their insertion
                // order.
                Arrays.sort(array, PROPERTY_NAME_COMPARATOR);
                propertyList = new ArrayList<Property<?>>(Arrays.asList(array));
            }
			sorted = true;
        }
    }

    /**
	 * Return property list.
	 *
	 * This value is not a "value" per se.
	 * It is here to allow the property set to behave like any other property.
	 */
	public synchronized Object getValue() {
		// Returns the live list, not a copy.
		System.err.println("Value of property set shouldn't be called");
        return propertyList;
	}
    
    /**
    * This method should never be used for PropertySet, but the implementation is required
    */
    protected void setValue(Object value, boolean status) {
		System.err.println("Do not use setValue with the PropertySet");
	}


	/**
	 * This is a convenience method for users to set values.
	 * If the property by the given name is found and it the same PropertyClass then
	 * the value is set otherwise an error is printed out.
	 * If the property is not found a new Property of the given class is created
	 * and the value is set to it. The property's parent is set to the Item
	 * containing this PropertySet.
	 */
	public Property<?> setValue(String name, Class propertyClass, Object value,
			boolean userSetting) {
		// A property found under this name but of another class is left unchanged and returned. If
		// newProperty fails, null is returned after the error is printed.
		Property property = getProperty(name);
		if(property == null)
			property = newProperty(name, propertyClass);
		if (propertyClass.isInstance(property)) {
			property.setValue(value, userSetting);
		} else {
			System.err.println("Setting pset value failed: "
			+ getName() + "." + name + "=" + value);
		}
		return property;
	}

    public synchronized void addProperty(String name, IProperty p) {
        Property<?> property = (Property<?>) p;
		if (propertyList == null)
			propertyList = new ArrayList<Property<?>>();
		// A property that is already listed (by equals) is not added again, and its name and
		// parent stay as they were.
		if(!propertyList.contains(p)) {
	        if (property.getParent() == null)
	            property.setParent(getParent());
	        property.setName(name);
	        propertyList.add(property);
			// A new element can break the order of a list with two or more entries. One entry is
			// always in order.
			sorted = propertyList.size() < 2;
		}
    }

	/**
	 * Takes either a String key or a Property, so binarySearch can look up a name directly. Null
	 * names sort after every non-null name.
	 */
	private final static Comparator<Object> PROPERTY_NAME_COMPARATOR
	= new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			String s1 = (o1 instanceof String) ? (String) o1 : ((Property) o1).getName();
			String s2 = (o2 instanceof String) ? (String) o2 : ((Property) o2).getName();
			if(s1 == null && s2 != null)
				return 1;
			if(s2 == null && s1 != null)
				return -1;
			if(s1 == null && s2 == null)
				return 0;
			
			return s1.compareTo(s2);
		}
	};

	public synchronized void removeProperty(String name) {
		if (propertyList == null)
			return;
		sortPropertyList();

		// Several properties may share a name and each search finds only one. Removing keeps the
		// order, so searching again stays valid.
		while (true) {
			int index = Collections.binarySearch(propertyList, name,
					PROPERTY_NAME_COMPARATOR);
			if (index < 0)
				break;
			Property<?> prop = propertyList.remove(index);
			if(prop != null)
				prop.delete();
		}
	}
    
    public synchronized void removeProperty(IProperty property) {
		if (propertyList == null)
			return;
		// Removing an element keeps the order, so the sorted flag is left alone.
		propertyList.remove(property);
    }
    

    /**
     * Only child properties owned by the same parent item are deleted. The others are just dropped
     * with the list.
     */
    public void delete(){
        super.delete();
        Item parent = getParent();
		if (propertyList != null) {
			Iterator<Property<?>> iter = propertyList.iterator();
			while (iter.hasNext()) {
				Property<?> property = (Property<?>) iter.next();
				if(property != null) {
					if(property.getParent() == parent) {
						property.delete();
					}
				} else {
					System.err.println("Null property");
				}
			}
			propertyList.clear();
			propertyList = null;
		}
    }
    
    /**
     * Create a new property of the given class and add it to this set by the given name.
     * Returns null if the property could not be constructed.
     */
    @SuppressWarnings( { "unchecked", "cast" })
	public synchronized<T extends Property<?>> Property<T> newProperty(String name, Class<T> propertyClass) {
		// The class needs a public constructor taking an Entity. It is built with a null parent,
		// and addProperty then gives it this set's parent. On failure the trace is printed,
		// nothing is added and null is returned.
		Property<T> property = null;
		Class[] argTypes = new Class[] { Entity.class };
		Object[] args = { null };
		try {
			Constructor constructor = propertyClass.getConstructor(argTypes);
			property = (Property<T>) constructor
					.newInstance(args);
			addProperty(name, property);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
        return property;
	}

    public synchronized Property<?> getProperty(String name){
		if (propertyList == null)
			return null;
		sortPropertyList();

		// When names are duplicated, any one of the matching properties may be returned.
		int index = Collections.binarySearch(propertyList, name,
				PROPERTY_NAME_COMPARATOR);

		if (index >= 0) {
			return propertyList.get(index);
		}

		return null;
    }

    
    /**
     * Several nested sets may share a name, and the binary search lands on any one of them. If
     * that set lacks the property, the same-named neighbours on each side are tried.
     */
    synchronized Object getPropertyValue(String subPsetName, String name){
		if (propertyList == null)
			return null;
		sortPropertyList();
		int index = Collections.binarySearch(propertyList, subPsetName, PropertySet
				.PROPERTY_NAME_COMPARATOR);
		if(index >= 0) {
			final Object psetObject = propertyList.get(index);
			// Neighbours are only scanned when the element found is itself a PropertySet.
			if(psetObject instanceof PropertySet) {
				PropertySet pset = (PropertySet) psetObject;
				Property<?> property = pset.getProperty(name);
				if(property != null) {
					return property.getValue();
				} else {
					// Sorting keeps equal names next to each other, so the scan stops at the first
					// differently named or non-set element.
					for(int i=index-1; i>=0; i--) {
						Object subset = propertyList.get(i);
						if(PROPERTY_NAME_COMPARATOR.compare(subPsetName, subset) == 0
								&& subset instanceof PropertySet) {
							property = ((PropertySet) subset).getProperty(name);
							if(property != null) {
								return property.getValue();
							}
						} else
							break;
					}

					for(int i=index+1; i<propertyList.size(); i++) {
						Object subset = propertyList.get(i);
						if(PROPERTY_NAME_COMPARATOR.compare(subPsetName, subset) == 0
								&& subset instanceof PropertySet) {
							property = ((PropertySet) subset).getProperty(name);
							if(property != null) {
								return property.getValue();
							}
						} else
							break;
					}
				}
			}
		}
        return null;
    }

    /**
     * Sets the parent of this property set.
     */
    public void setParent(Item parent){
        super.setParent(parent);
    }

	/**
	* Remove all properties that have the same 'source' -property.
	*/
	public void removePropertiesWithSource(String source) {
		// Only nested PropertySet entries are matched. The source argument must not be null.
		if(propertyList != null) {
			Iterator iterator = propertyList.iterator();
			while (iterator.hasNext()) {
				Object pset = iterator.next();
				if(pset instanceof PropertySet) {
					PropertySet propertySet = (PropertySet) pset;
					if(source.equals(propertySet.getSource()))
						iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Read-only view. A null list gives an empty iterator.
	 */
	private class PropertyIterator implements Iterator<Property<?>> {
		
		/**
		 * The underlying iterator
		 */
		private Iterator<Property<?>> iterator;
		
		/**
		 * PropertyIterator constructor
		 */
		private PropertyIterator(ArrayList<Property<?>> propertyList) {
			iterator = propertyList != null ? propertyList.iterator() : null;
		}
		

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()  
		 */
		public boolean hasNext() {
			return iterator != null ? iterator.hasNext() : false;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()  
		 */
		public Property<?> next() {
			final Property<?> next = (Property<?>) iterator.next();
			return next;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()  
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

    /**
     * Get iterator over the properties in this property set.
     */
	public synchronized Iterator<Property<?>> getProperties() {
		if (propertyList == null)
			return new PropertyIterator(null);

		// Sorting replaces the list, so an iterator taken earlier keeps walking the old list.
		sortPropertyList();
		return new PropertyIterator(propertyList);
	}
	
    protected Object calculateValue(IValueCalculator calculator) {
		System.err.println("Do not use calculateValue with the PropertySet");
		return null;
	}
	
    public String getSource(){
        return source;
    }

    public void setSource(String source){
        this.source = source;
    }


	/**
	 * Calculate the hashcode based on property hashcodes
	 *
	 * The hash is calculated from the names and values of the properties and the source.
	 *
	 * This hashCode calculation method sorts the property list. It is tricky to get a decent hashcode from a
	 * property set unless sorted, as any permutation of properties is considered equal to another.
	 */
	public int mappingHashCode() {
		// Sorting first makes the hash independent of insertion order. With no list and no source:
		// 31*31 = 961, then 31*961 = 29791.
		sortPropertyList();

		final int prime = 31;
		int result = 31;
		result = prime * result + (propertyList == null ? 0 : getCollectionHashCode(propertyList));
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		return result;
	}

	/**
	 * Calculate the mappingEquals equality based on semantic equality to sorted properties
	 *
	 * Equality is based on the set name, the names and values of the properties and the source.
	 *
	 * This equality calculation method sorts the property list, as any permutation of properties
	 * is considered equal to another.
	 */
	public boolean mappingEquals(PropertySet other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}

		if (getName() == null) {
			if (other.getName() != null) {
				return false;
			}
		} else if (!getName().equals(other.getName())) {
			return false;
		}

		if (propertyList == null) {
			if (other.propertyList != null) {
				return false;
			}
		} else {
			// Both lists are sorted so that equal sets compare element by element.
			sortPropertyList();
			other.sortPropertyList();
			if (!propertiesEqual(this.propertyList, other.propertyList)) {
				return false;
			}
		}
		if (source == null) {
			if (other.source != null) {
				return false;
			}
		} else if (!source.equals(other.source)) {
			return false;
		}
		return true;
	}


	private static boolean propertiesEqual(ArrayList list1, ArrayList list2) {
		if (list1 == null || list2 == null) {
			return list1 == list2;
		} else if (list1.size() != list2.size()) {
			return false;
		} else {
			Iterator iter1 = list1.iterator();
			Iterator iter2 = list2.iterator();

			while (iter1.hasNext() && iter2.hasNext()) {
				Object o1 = iter1.next();
				Object o2 = iter2.next();
				if (o1 == null ? o2 != null : !propertyEquals((Property) o1, (Property) o2)) {
					return false;
				}
			}
			if (iter1.hasNext() || iter2.hasNext()) {
				return false;
			}
			return true;
		}
	}

	private static boolean propertyEquals(Property prop1, Property prop2) {
		if (prop1 == prop2) {
			return true;
		}
		if (prop2 == null) {
			return false;
		}
		if (prop1.getClass() != prop2.getClass()) {
			return false;
		}

		Property other = prop2;
		// Names and values are compared, as getPropertyHashCode hashes them.
		if (prop1.getName() == null) {
			if (other.getName() != null) {
				return false;
			}
		} else {
			if (!prop1.getName().equals(other.getName())) {
				return false;
			}
		}
		return valueEquals(prop1, other);
	}

	private static boolean valueEquals(Property prop1, Property prop2) {
		// Uses checkValue, as the filter does when calculateValue is false.
		final Object value = prop1.checkValue();
		final Object otherValue = prop2.checkValue();

		if (value == null || otherValue == null) {
			return value == otherValue;
		} else {
			return value.equals(otherValue);
		}
	}

	/**
	 * Same formula as List.hashCode, but Property elements hash by name and value, matching
	 * propertyEquals. One null element gives 31*1+0 = 31.
	 */
	private static int getCollectionHashCode(Collection a) {
		if (a == null) {
			return 0;
		}

		int result = 1;
		Iterator iterator = a.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			final int elementHash =
					element == null ? 0 :
					element instanceof Property ? getPropertyHashCode((Property) element) :
					element.hashCode();
			result = 31 * result + elementHash;
		}

		return result;
	}

	private static int getPropertyHashCode(Property property) {
		final int prime = 31;
		int result = 1;
		final String name = property.getName();
		final Object value = property.checkValue();
		// Unnamed property with null value: 31*(31*1+0)+0 = 961.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result +
				((value == null) ? 0 :
						value instanceof Collection ? getCollectionHashCode((Collection) value) :
						value.hashCode());
		return result;
	}
}

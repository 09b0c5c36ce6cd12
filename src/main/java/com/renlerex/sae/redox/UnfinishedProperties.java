package com.renlerex.sae.redox;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Holds a list of properties that has not been evaluated.
 */
class UnfinishedProperties {

	private HashSet properties; 
	
	private boolean inProcess;

	/**
	 * Constructs new instance
	 */
	UnfinishedProperties() {
		properties = new HashSet();
		inProcess = false;
	}
	
	/**
	 * Evaluates all unfinished properties
	 */
	void evaluateValues() {
		if(!inProcess) {
			inProcess = true;
			int propertyCount = 0;
			
			do {
				propertyCount = properties.size();
				//get the properties that have not been evaluated yet
				//take a copy because properties can change during iteration in following
				Property<?>[] aProperties = (Property<?>[]) properties.toArray(new Property[0]);
				//sort properties by the composition hierarchy
				Arrays.sort(aProperties, Property.COMPARATOR);
				for (int i = 0; i < aProperties.length; i++) {
					Property property = aProperties[i];
					if (property.isDeleted()) {
						properties.remove(property);
						continue;
					}    
					try {
						if(property.getStatus() < Property.CALCULATED) {
							property.getValue();
						}
						properties.remove(property);
					}
					catch (Exception ex) {
						if(propertyCount == properties.size()) {
							//nothing has been removed in this pass
							//there is no point to keep trying
							ex.printStackTrace();
							properties.remove(property);
						}
						continue;
					}
				}
			} while(properties.size() > 0 && propertyCount != properties.size());
			inProcess = false;			
		}
	}

	/**
	 * Adds a property which is not evaluated yet
	 * 
	 * @param property a property which is not evaluated yet
	 */
	void add(Property property) {
		properties.add(property);
	}

}

package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SBoundedBy;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * SFireCompartment : SCompartment
 * 
 */
public class SFireCompartment extends SCompartment {
	/**
	 * Kept fixed so that saved fire compartments stay readable.
	 */
	static final long serialVersionUID = 4712373686265115865L;

	/** An optional name for a category of compartments. */
	public StringProperty useClass = new StringProperty(this);
	
	/** An optional way to specify if the compartment has sprinkler protection. */
	public BooleanProperty sprinklered = new BooleanProperty(this, false);	
	
	// Static utility functions:
	
	/**
	 * Return true if the given element is tagged as a fire wall.
	 */
	public static boolean isFireWall(SElement bounding) {
		// Columns read Pset_ColumnCommon and every other element reads Pset_WallCommon. A missing
		// set or a non-boolean property yields false.
		Object pset = bounding.getExtensionProperty(bounding instanceof SColumn ? "Pset_ColumnCommon" : "Pset_WallCommon");
		if (pset instanceof PropertySet) {
			Property p = ((PropertySet)pset).getProperty(bounding instanceof SColumn ? "Compartmentation" : "Compartmentation");
			if (p instanceof BooleanProperty) {
				return ((BooleanProperty)p).getBooleanValue();
			}
		}
		return false;
	}
	
	/**
	 * Set the fire wall property of a bounding element.
	 */
	public static void setFireWall(SElement bounding, boolean value) 
	{
		Object pset = bounding.getExtensionProperty(bounding instanceof SColumn ? "Pset_ColumnCommon" : "Pset_WallCommon");
		// The property set is created and attached on first use. An existing entry under that name
		// that is not a PropertySet leaves the value unset.
		if (pset == null) {
			pset = new PropertySet(bounding);
			bounding.addExtensionProperty(bounding instanceof SColumn ? "Pset_ColumnCommon" : "Pset_WallCommon", (PropertySet) pset);
		}
		if (pset instanceof PropertySet) {
			((PropertySet)pset).setValue(bounding instanceof SColumn ? "Compartmentation" : "Compartmentation", BooleanProperty.class, value, true);
		}		
	}
	
	@Override
	public void delete() {
		// Remove fire-wall parameters for those bounding elements that are not bounding any other fire compartment.
		SortedSet boundins = getRelated(SBoundedBy.class, true);
		for (Iterator iterator = boundins.iterator() ; iterator.hasNext() ; ) {
			SElement bounding = (SElement)iterator.next();
			// This runs before super.delete(), while this compartment is still related. A count of
			// 1 means no other fire compartment uses the element, so its flag is cleared.
			SortedSet fireCompartments = bounding.getRelated(SBoundedBy.class, false, SFireCompartment.class);
			if (fireCompartments.size() == 1) {
				setFireWall(bounding, false);
			}
		}
		super.delete();
	}

}

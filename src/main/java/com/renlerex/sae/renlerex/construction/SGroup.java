package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SEntity;

/**
 * This class is used to group different elements
 */
public class SGroup extends SEntity {
	
	static final long serialVersionUID = -200083147369666204L;	

	/**
	 * Return the name of the group (if available). Otherwise use the type.
	 */
	@Override
	public String getDisplayName() {
		// The deleted check comes before the cache, so a deleted group never returns the cached
		// name.
		if (isDeleted())
			return "Deleted! :" + toString();
		if (displayName != null)
			return displayName;
		
		// Computed once and cached. The label is preferred, and the type is used when the label is
		// null or empty.
		displayName = super.getDisplayName();
		String name = getLabel();
		if (name != null && name.length() > 0)
			displayName += " : " + name;
		else {
			String type = getType(false);
			if (type != null && type.length() > 0)
				displayName += " : " + type;
		}

		return displayName;
	}

	
	/**
	 * Return the label of the group. If null or empty, return the type instead.
	 */
	public String getGroupName() {
		if (isDeleted())
			return "Deleted! :" + toString();
		String name = getLabel();
		if (name == null || name.length() == 0)
			name = getType(false);
		return name;
	}
}

/*
 * Object with a transient group assignment link, readable through a getter but not assigned here.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGROUP extends IFCOBJECT {
	protected transient IFCRELASSIGNSTOGROUP IsGroupedBy;

	public IFCRELASSIGNSTOGROUP getIsGroupedBy() {
		return IsGroupedBy;
	}
}

/*
 * Group exposing a transient services-buildings vector that this class never assigns.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSYSTEM extends IFCGROUP {
	protected transient IFCRELSERVICESBUILDINGS_VECTOR ServicesBuildings;

	public IFCRELSERVICESBUILDINGS_VECTOR getServicesBuildings() {
		return ServicesBuildings;
	}
}

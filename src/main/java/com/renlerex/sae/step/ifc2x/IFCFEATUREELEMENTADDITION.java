/*
 * Feature element carrying a transient relation link, which default Java serialization skips.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFEATUREELEMENTADDITION extends IFCFEATUREELEMENT {
	protected transient IFCRELPROJECTSELEMENT ProjectsElements;
}

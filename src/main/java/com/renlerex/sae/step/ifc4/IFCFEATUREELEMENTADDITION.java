/*
 * Adds only a transient ProjectsElements link, which this class never assigns.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFEATUREELEMENTADDITION extends IFCFEATUREELEMENT {
	protected transient IFCRELPROJECTSELEMENT ProjectsElements;
}

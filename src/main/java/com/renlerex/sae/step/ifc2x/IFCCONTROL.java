/*
 * Adds one transient collection that default serialization skips and this class does not fill.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCONTROL extends IFCOBJECT {
	protected transient IFCRELASSIGNSTOCONTROL_VECTOR Controls;
}

/*
 * Empty subclass of the connection vector with no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTSPORTTOELEMENT_VECTOR extends IFCRELCONNECTS_VECTOR {
}

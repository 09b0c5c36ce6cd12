/*
 * Collection type for complex properties, adding nothing to IFCPROPERTY_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOMPLEXPROPERTY_VECTOR extends IFCPROPERTY_VECTOR {
}

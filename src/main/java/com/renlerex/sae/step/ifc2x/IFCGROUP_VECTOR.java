/*
 * Distinct collection type for groups, built on the object vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGROUP_VECTOR extends IFCOBJECT_VECTOR {
}

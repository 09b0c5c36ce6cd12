/*
 * Collection type for result groups, used by the analysis model's HasResults list and the load
 * group's back-link.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALRESULTGROUP_VECTOR extends IFCGROUP_VECTOR {
}

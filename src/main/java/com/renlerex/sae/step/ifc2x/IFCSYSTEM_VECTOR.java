/*
 * Collection type for systems, inheriting everything from the group vector class.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSYSTEM_VECTOR extends IFCGROUP_VECTOR {
}

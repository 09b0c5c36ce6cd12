/*
 * Vector type extending IFCOBJECTDEFINITION_VECTOR without adding members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCOBJECT_VECTOR extends IFCOBJECTDEFINITION_VECTOR {
}

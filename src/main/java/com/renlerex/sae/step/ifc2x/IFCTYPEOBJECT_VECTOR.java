/*
 * Collection type for type objects, inheriting the object-definition vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCTYPEOBJECT_VECTOR extends IFCOBJECTDEFINITION_VECTOR {
}

/*
 * Collection type for structural activities, identical in behaviour to the product collection it
 * extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALACTIVITY_VECTOR extends IFCPRODUCT_VECTOR {
}

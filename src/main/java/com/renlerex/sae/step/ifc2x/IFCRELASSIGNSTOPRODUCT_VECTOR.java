/*
 * Subclass of the assignment relationship vector that declares nothing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOPRODUCT_VECTOR extends IFCRELASSIGNS_VECTOR {
}

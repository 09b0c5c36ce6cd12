/*
 * Empty subclass of the definition relationship vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELDEFINESBYPROPERTIES_VECTOR extends IFCRELDEFINES_VECTOR {
}

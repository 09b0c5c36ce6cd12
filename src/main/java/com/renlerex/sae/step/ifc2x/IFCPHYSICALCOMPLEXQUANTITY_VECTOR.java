/*
 * Vector type extending IFCPHYSICALQUANTITY_VECTOR, adding no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPHYSICALCOMPLEXQUANTITY_VECTOR extends IFCPHYSICALQUANTITY_VECTOR {
}

/*
 * Connection vector subclass that declares nothing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELSEQUENCE_VECTOR extends IFCRELCONNECTS_VECTOR {
}

/*
 * Empty subclass of the assignment relationship vector with no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOPROCESS_VECTOR extends IFCRELASSIGNS_VECTOR {
}

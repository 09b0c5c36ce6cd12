/*
 * Adds no members to the assignment relationship vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTORESOURCE_VECTOR extends IFCRELASSIGNS_VECTOR {
}

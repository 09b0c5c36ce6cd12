/*
 * Adds no members to the assignment relationship vector it extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOCONTROL_VECTOR extends IFCRELASSIGNS_VECTOR {
}

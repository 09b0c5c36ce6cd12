/*
 * Empty subclass of the assignment relationship vector that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOACTOR_VECTOR extends IFCRELASSIGNS_VECTOR {
}

/*
 * Subclass of the relationship vector that declares no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSOCIATES_VECTOR extends IFCRELATIONSHIP_VECTOR {
}

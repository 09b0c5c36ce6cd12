/*
 * Adds nothing to IFCMEMBER and reads the same attributes at the same indices.
 */
package com.renlerex.sae.step.ifc4;

public class IFCMEMBERSTANDARDCASE extends IFCMEMBER {
}

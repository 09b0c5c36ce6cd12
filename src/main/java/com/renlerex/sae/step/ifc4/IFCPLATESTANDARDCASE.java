/*
 * Adds nothing to IFCPLATE and reads the same attributes.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPLATESTANDARDCASE extends IFCPLATE {
}

/*
 * Slab subtype with no members beyond those of IFCSLAB.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSLABSTANDARDCASE extends IFCSLAB {
}

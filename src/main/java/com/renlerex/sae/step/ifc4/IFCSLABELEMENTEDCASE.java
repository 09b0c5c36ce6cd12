/*
 * Slab subtype that inherits its setup and getter from IFCSLAB unchanged.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSLABELEMENTEDCASE extends IFCSLAB {
}

/*
 * Beam subtype that adds no fields and reads attributes exactly as IFCBEAM does.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBEAMSTANDARDCASE extends IFCBEAM {
}

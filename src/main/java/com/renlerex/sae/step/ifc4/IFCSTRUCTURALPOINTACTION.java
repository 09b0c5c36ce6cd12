/*
 * Point action adding no fields; all attribute reading is inherited from IFCSTRUCTURALACTION.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALPOINTACTION extends IFCSTRUCTURALACTION {
}

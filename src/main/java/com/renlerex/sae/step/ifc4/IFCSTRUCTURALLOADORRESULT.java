/*
 * Adds no fields; reads only the name at position 0 through IFCSTRUCTURALLOAD.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALLOADORRESULT extends IFCSTRUCTURALLOAD {
}

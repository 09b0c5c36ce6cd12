/*
 * Adds no fields; the force, displacement and temperature loads here extend it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALLOADSTATIC extends IFCSTRUCTURALLOADORRESULT {
}

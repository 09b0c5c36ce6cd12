/*
 * Adds nothing; reuses the surface member's reading of positions 7 and 8.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALSURFACEMEMBERVARYING extends IFCSTRUCTURALSURFACEMEMBER {
}

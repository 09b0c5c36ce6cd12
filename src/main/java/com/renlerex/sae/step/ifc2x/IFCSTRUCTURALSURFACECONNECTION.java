/*
 * Connection subtype that adds no fields; it parses exactly like its parent.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALSURFACECONNECTION extends IFCSTRUCTURALCONNECTION {
}

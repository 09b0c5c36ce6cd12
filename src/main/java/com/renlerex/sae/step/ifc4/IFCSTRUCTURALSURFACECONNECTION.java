/*
 * Connection subtype adding no fields; it reads only position 7 through its parent.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALSURFACECONNECTION extends IFCSTRUCTURALCONNECTION {
}

/*
 * Connection subtype that adds no fields, so the inherited boundary-condition parsing applies
 * unchanged.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALPOINTCONNECTION extends IFCSTRUCTURALCONNECTION {
}

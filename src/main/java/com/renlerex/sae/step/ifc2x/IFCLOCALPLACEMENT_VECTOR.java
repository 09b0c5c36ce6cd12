/*
 * Reuses the object placement list type under a local-placement name, adding nothing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLOCALPLACEMENT_VECTOR extends IFCOBJECTPLACEMENT_VECTOR {
}

/*
 * Collection type for closed shells, adding nothing to IFCCONNECTEDFACESET_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCLOSEDSHELL_VECTOR extends IFCCONNECTEDFACESET_VECTOR {
}

/*
 * Raw Vector subclass with no members, so any element type is accepted.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCONSTRAINTRELATIONSHIP_VECTOR extends Vector {
}
